/*
 * Opens track info using only the item's own data. It removes dialog 3, clears metadataTask and
 * pendingTrackItem, sets the title and description from the item with the other fields empty,
 * resets the scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackLoadRunnable implements Runnable {

    final Audio123818 activity;
    final AudioItem item;

    TrackLoadRunnable(Audio123818 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
