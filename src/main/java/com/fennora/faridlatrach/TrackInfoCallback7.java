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
        audio.pendingLoader = null;
        audio.trackInfoTitle = item.getTitle();
        // A null trackInfo blanks artist, album and year, so only the item's own title and description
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
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Here pendingItem is cleared after the fields are set; TrackInfoRunnable3 clears it before.
        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
