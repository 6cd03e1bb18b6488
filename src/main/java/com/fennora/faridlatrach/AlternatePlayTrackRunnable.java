package com.fennora.faridlatrach;

/**
 * Replaces dialog 3 with dialog 2 for a loaded track, then asks for more info on the same item id.
 */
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
        Audio123716.postTrackInfo(activity, item, result);
        Audio123716.prepareInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio123716.requestTrackInfo(activity, item.getId());
    }
}
