/*
 * Shows dialog 2 for an item without fetched details. After removing dialog 3 and clearing
 * trackInfoTask and trackInfoItem, it takes only the title and description from the item, blanks
 * artist, album, year and shoutcast, resets the scroll to 0 and sets showingTrackInfo.
 */
package com.fennora.faridlatrach;

final class TrackInfoRunnable5 implements Runnable {
    final Audio123705 activity;
    final AudioItem item;

    TrackInfoRunnable5(Audio123705 audio123705, AudioItem audioItem) {
        this.activity = audio123705;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
