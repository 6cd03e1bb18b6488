/*
 * Runs once a track has loaded. It removes dialog 3, hands the item and track to applyLoadedTrack,
 * resets the info scroll offset, sets showingTrackInfo, shows dialog 2 and finally passes the
 * item's URI to isNewTrackTitle.
 */
package com.fennora.faridlatrach;

final class LoadTrackRunnableAlt implements Runnable {
    final Audio123729 activity;
    final AudioItem item;
    final LoadedTrack listener;

    LoadTrackRunnableAlt(
            Audio123729 activity,
            AudioItem item,
            LoadedTrack listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.applyLoadedTrack(item, listener);
        activity.trackInfoScrollY = 0;
        // Show dialog
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewTrackTitle(item.getUri());
    }
}
