package com.fennora.faridlatrach;

/**
 * Posted by Audio123703 with a live stream's Shoutcast status: closes dialog 3, fills the track
 * info fields from the item and the status, and shows dialog 2.
 */
final class Audio123703ShowTrackInfoRunnable
    implements Runnable {
    final Audio123703 activity;
    final AudioItem item;
    final LoadedTrack metadata;

    Audio123703ShowTrackInfoRunnable(Audio123703 activity, AudioItem item, LoadedTrack metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.applyStreamMetadata(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
