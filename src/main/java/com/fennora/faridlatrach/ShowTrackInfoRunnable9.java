/*
 * Fills the activity's track-info fields from the item alone. It removes dialog 3, clears the
 * pending task and fetched item, and takes title and description from the item. It sets artist,
 * album, year and shoutcast to empty strings, resets the scroll offset, sets showingTrackInfo and
 * shows dialog 2.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoRunnable9 implements Runnable {
    final Audio123727 activity;
    final AudioItem item;

    ShowTrackInfoRunnable9(
            Audio123727 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Show available information
        activity.trackInfoTask = null;
        activity.gettingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // Show dialog
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
