package com.fennora.faridlatrach;

/**
 * Posted by Audio123705 with a live stream's Shoutcast status: closes dialog 3, fills the track
 * info fields from the item and the status, and shows dialog 2.
 */
final class TrackInfoPostRunnable implements Runnable {
    final Audio123705 activity;
    final AudioItem item;
    final LoadedTrack info;

    TrackInfoPostRunnable(Audio123705 audio123705, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.activity = audio123705;
        this.item = audioItem;
        this.info = loadedTrack;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.fillTrackInfo(this.item, this.info);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
