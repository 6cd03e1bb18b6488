/*
 * Shows dialog 2 for an item without fetched info: removes dialog 3, drops the task and pending
 * item, takes the title and description from the item and blanks every other field.
 */
package com.fennora.faridlatrach;

final class TrackLoadRunnable5 implements Runnable {
    TrackLoadRunnable5(Audio122341 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio122341.clearInfoTask(activity);
        // Cleared before the fields are set and before resetTrackInfoScrollY runs.
        Audio122341.clearPendingItem(activity);
        activity.trackInfoTitle = audioItem.getTitle();
        // Empty strings rather than null, so readers of these fields always get text.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.getDescription();
        Audio122341.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio122341 activity;
    final AudioItem audioItem;
}
