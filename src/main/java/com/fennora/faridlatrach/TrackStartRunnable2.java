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
     * Replaces loading dialog 3 with dialog 2 for the loaded track, then checks the item's URI
     * against the last bad 7.html one.
     */
    public final void run() {
        this.activity.removeDialog(3);
        Audio123845.applyTrackMetadata(this.activity, item, result);
        Audio123845.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio123845.isNewInfoHtml(this.activity, item.getUri());
    }
}
