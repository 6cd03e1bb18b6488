/*
 * Shows this activity's info dialog for an item without fetched details. Dialog 3 is removed and
 * the fetch task and pending item are cleared. Title and description come from the item, while
 * artist, album, year and shoutcast are blank. The scroll is then reset, showingTrackInfo is set
 * and dialog 2 is shown.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoRunnableAlt implements Runnable {
    final Audio123848 activity;
    final AudioItem item;

    ShowTrackInfoRunnableAlt(Audio123848 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio123848.clearTrackInfoTask(this.activity);
        Audio123848.clearPendingTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio123848.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
