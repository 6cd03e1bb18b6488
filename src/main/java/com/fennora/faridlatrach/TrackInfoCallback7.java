package com.fennora.faridlatrach;

/**
 * Track info callback that fills the track info fields from the fetched info
 * (or blanks them when there is none) and shows the track info dialog.
 */
final class TrackInfoCallback7 implements TrackInfoListener2 {
    final Audio123832 audio;
    final AudioItem item;

    TrackInfoCallback7(Audio123832 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields are refilled and dialog 2 is shown.
        audio.removeDialog(3);
        Audio123832.clearTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null trackInfo blanks artist, album and year, so only the item's own title and comment
        // are shown.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
            // The shoutcast field is empty in both branches.
            audio.trackInfoShoutcast = "";
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoComment = item.getComment();
        Audio123832.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        // Here resetTrackInfo runs after prepareInfoDialog; TrackInfoRunnable3 runs it before the
        // fields are set.
        Audio123832.resetTrackInfo(audio);
        audio.showDialog(2);
    }
}
