/*
 * Opens dialog 2 for an item without looked-up details. It first removes dialog 3 and clears
 * infoTask and pendingItem, then fills in the item's title and description. Artist, album, year
 * and shoutcast are emptied, and the scroll offset returns to 0.
 */
package com.fennora.faridlatrach;

final class TrackInfoUpdater2 implements Runnable {
    final Audio123827 activity;
    final AudioItem item;

    TrackInfoUpdater2(Audio123827 audio123827, AudioItem audioItem) {
        this.activity = audio123827;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.pendingItem = null;
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
