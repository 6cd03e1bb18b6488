package com.fennora.faridlatrach;

final class TrackStartRunnable2 implements Runnable {
    final Audio123845 activity;
    final AudioItem item;
    final LoadedTrack result;

    TrackStartRunnable2(Audio123845 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    /**
     * Replaces loading dialog 3 with dialog 2 for the loaded track, then starts caching the item
     * by its id.
     */
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.updateTrackInfo(item, result);
        this.activity.refreshTrackInfoView();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.startCaching(item.getId());
    }
}
