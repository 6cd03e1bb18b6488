/*
 * Shows dialog 2 using only the item's title and description. It first closes dialog 3 and clears
 * the task and pending item, then empties artist, album, year and shoutcast and resets the scroll
 * to 0.
 */
package com.fennora.faridlatrach;

final class TrackLoadRunnable3 implements Runnable {
    final Audio123844 audio;
    final AudioItem item;

    TrackLoadRunnable3(Audio123844 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
