/*
 * Shows the track-info dialog for a loaded track. It removes dialog 3, stores the item and result
 * through setTrackInfo, resets the info scroll, sets the showing flag, opens dialog 2 and passes
 * the item's URI to hasNewHtml.
 */
package com.fennora.faridlatrach;

final class PlayTrackRunnable9 implements Runnable {
    final Audio123715 activity;
    final AudioItem item;
    final LoadedTrack result;

    PlayTrackRunnable9(Audio123715 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.mInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
        activity.hasNewHtml(item.getUri());
    }
}
