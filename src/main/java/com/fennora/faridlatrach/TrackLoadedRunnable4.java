/*
 * Opens dialog 2 for an item with only its title and description, after closing dialog 3 and
 * dropping the info task and pending item.
 */
package com.fennora.faridlatrach;

final class TrackLoadedRunnable4 implements Runnable {
    final Audio123843 audio;
    final AudioItem item;

    TrackLoadedRunnable4(Audio123843 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast fields are emptied so no values from an earlier item
        // remain.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset and showingTrackInfo is set before showDialog(2), the same
        // order TrackInfoCallback10 uses.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
