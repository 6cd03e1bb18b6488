package com.fennora.faridlatrach;

/**
 * Replaces dialog 3 with dialog 2 for a loaded track, then asks for more info on the same item id.
 */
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
        Audio123715.postTrackInfo(activity, item, result);
        Audio123715.prepareInfoDialog(activity);
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
        Audio123715.requestTrackInfo(activity, item.getId());
    }
}
