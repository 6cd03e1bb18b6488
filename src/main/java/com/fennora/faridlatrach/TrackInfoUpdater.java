/*
 * Shows the info dialog using only the item itself. It removes dialog 3, clears the task and the
 * pending item, and takes the title and description from the item. Artist, album, year and
 * shoutcast are blanked, the view scrolls to the top, and dialog 2 opens.
 */
package com.fennora.faridlatrach;

final class TrackInfoUpdater implements Runnable {
    final Audio123826 activity;
    final AudioItem item;

    TrackInfoUpdater(Audio123826 audio123826, AudioItem audioItem) {
        this.activity = audio123826;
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
