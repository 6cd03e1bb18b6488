/*
 * Shows the track-info dialog for a loaded track. It removes dialog 3, stores the item and result
 * through setTrackInfo, resets the info scroll to the top, sets the showing flag, opens dialog 2
 * and passes the item's URI to isNewMetadata.
 */
package com.fennora.faridlatrach;

final class AlternatePlayTrackRunnable implements Runnable {
    final Audio123716 activity;
    final AudioItem item;
    final LoadedTrack result;

    AlternatePlayTrackRunnable(Audio123716 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewMetadata(item.getUri());
    }
}
