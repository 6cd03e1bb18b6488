/*
 * Ends a track info request that has no fetched data. It drops dialog 3 and the task, fills the
 * info fields from the item's title and description only, blanks the other fields, and shows
 * dialog 2.
 */
package com.fennora.faridlatrach;

final class Audio123738NoTrackInfoRunnable implements Runnable {
    final Audio123738 activity;
    final AudioItem item;

    Audio123738NoTrackInfoRunnable( final Audio123738 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.pendingTrack = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetail = this.item.getDescription();
        // Resetting to 0 makes the scroll-restore runnable put the new text at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
