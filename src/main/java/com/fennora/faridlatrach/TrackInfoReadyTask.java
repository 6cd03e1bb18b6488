/*
 * Shows track info for an item without any fetched metadata. It closes loading dialog 3, clears
 * the task and pending item, takes the title and detail from the item with the other fields left
 * empty, resets the scroll, marks the info as showing and opens dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoReadyTask implements Runnable {

    final Audio123817 activity;
    final AudioItem item;

    TrackInfoReadyTask(Audio123817 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetail = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
