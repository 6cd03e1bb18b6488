/*
 * Receives fetched track details for one item. It closes dialog 3, clears the info task and
 * pending item, fills the activity's track-info fields and opens dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback10 implements TrackInfoListener2 {
    final Audio123843 audio;
    final AudioItem item;

    TrackInfoCallback10(Audio123843 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year; title and
        // description always come from the item.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Shoutcast text is cleared in both cases, and the scroll offset is reset to 0 for
        // ScrollRunnable4 to use.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingItem = null;
        // showingTrackInfo is already true when showDialog(2) runs, so dialog setup sees the flag
        // set.
        this.audio.showDialog(2);
    }
}
