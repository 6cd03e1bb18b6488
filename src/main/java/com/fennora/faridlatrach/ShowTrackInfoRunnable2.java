/*
 * Shows the info dialog for an item without fetched details. Dialog 3 is removed and the fetch
 * task and pending item are cleared. Title and description come from the item, while artist,
 * album, year and shoutcast are blank. The scroll is then reset, showingTrackInfo is set and
 * dialog 2 is shown.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio123847 activity;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio123847 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio123847.clearTrackInfoTask(this.activity);
        Audio123847.clearPendingTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio123847.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
