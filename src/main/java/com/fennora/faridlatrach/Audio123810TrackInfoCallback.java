package com.fennora.faridlatrach;

/**
 * Audio123810's listener for the tags of a file: fills the track info fields and shows the dialog.
 */
final class Audio123810TrackInfoCallback implements TrackInfoListener2 {

    final Audio123810 audio;
    final AudioItem item;

    Audio123810TrackInfoCallback(Audio123810 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio123810.clearTrackInfoTask(audio);
        audio.infoTitle = item.getTitle();
        // A file that could not be read shows empty artist, album and year.
        if (info != null) {
            audio.infoArtist = info.getArtist();
            audio.infoAlbum = info.getAlbum();
            audio.infoYear = info.getYear();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        audio.infoShoutcast = "";
        audio.infoDescription = item.getDescription();
        Audio123810.resetScrollY(audio);
        audio.showingTrackInfo = true;
        Audio123810.clearPendingItem(audio);
        audio.showDialog(2);
    }
}
