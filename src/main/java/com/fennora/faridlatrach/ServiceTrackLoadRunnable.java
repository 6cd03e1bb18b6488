/*
 * Opens dialog 2 with only the item's own title and description. It closes dialog 3, clears the
 * task and the pending item, empties artist, album, year and shoutcast, resets the scroll and sets
 * showingTrackInfo.
 */
package com.fennora.faridlatrach;

final class ServiceTrackLoadRunnable implements Runnable {
    final Audio123845 activity;
    final AudioItem item;

    ServiceTrackLoadRunnable(Audio123845 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Audio123845.clearTrackInfoTask(this.activity);
        Audio123845.clearPendingTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = item.getDescription();
        Audio123845.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
