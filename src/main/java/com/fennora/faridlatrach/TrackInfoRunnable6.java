/*
 * Runnable that closes dialog 3, clears the pending task and item, and shows dialog 2 with only
 * the item's title and description. Artist, album, year and shoutcast are blanked.
 */
package com.fennora.faridlatrach;

final class TrackInfoRunnable6 implements Runnable {
    final Audio123718 audio;
    final AudioItem item;

    TrackInfoRunnable6(Audio123718 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.currentTask = null;
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // ScrollToPositionRunnable16 scrolls to this saved offset, so zero starts the info at the
        // top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
