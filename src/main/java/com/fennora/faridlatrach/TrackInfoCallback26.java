/*
 * Callback that, when track info arrives, closes dialog 3 and clears the pending task and item. It
 * then fills the screen's track-info fields from the item and the info, and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback26 implements TrackInfoListener2 {
    final Audio123718 audio;
    final AudioItem item;

    TrackInfoCallback26(Audio123718 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.currentTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null info blanks artist, album and year instead of leaving earlier values. The title
        // and description always come from the item.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The shoutcast field is always blanked on this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // ScrollToPositionRunnable16 scrolls to this offset, so zero shows the new info from the
        // top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingItem = null;
        this.audio.showDialog(2);
    }
}
