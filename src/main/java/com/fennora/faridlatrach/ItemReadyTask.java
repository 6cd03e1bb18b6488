package com.fennora.faridlatrach;

/**
 * Replaces dialog 3 with the track-info dialog for a loaded track, then passes the item's key to
 * requestCacheLoad.
 */
final class ItemReadyTask implements Runnable {

    final Audio123818 activity;
    final AudioItem item;
    final LoadedTrack track;

    ItemReadyTask(Audio123818 activity, AudioItem item, LoadedTrack track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio123818.showTrackInfo(activity, item, track);
        Audio123818.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio123818.requestCacheLoad(activity, item.getKey());
    }
}
