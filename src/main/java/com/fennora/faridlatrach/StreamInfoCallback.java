package com.fennora.faridlatrach;

/**
 * Audio123816's listener for the tags of a file: fills the track info fields and shows the dialog.
 */
final class StreamInfoCallback implements TrackInfoListener2 {

    final Audio123816 audio;
    final AudioItem item;

    StreamInfoCallback(Audio123816 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.metadataTask = null;
        audio.trackTitleText = item.getTitle();
        // A file that could not be read shows empty artist, album and year.
        if (info != null) {
            audio.trackArtist = info.getArtist();
            audio.trackAlbum = info.getAlbum();
            audio.trackYear = info.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
