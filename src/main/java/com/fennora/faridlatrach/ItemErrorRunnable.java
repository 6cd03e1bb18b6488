package com.fennora.faridlatrach;

/**
 * Posted by Audio123703 when an asset could not be opened for its tags: closes dialog 3 and shows
 * dialog 2 with the item's title and description only.
 */
final class ItemErrorRunnable
    implements Runnable {
    final Audio123703 activity;
    final AudioItem item;

    ItemErrorRunnable(Audio123703 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTask = null;
        activity.pendingItem = null;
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
