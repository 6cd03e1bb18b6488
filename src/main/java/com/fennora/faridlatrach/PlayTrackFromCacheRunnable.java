package com.fennora.faridlatrach;

final class PlayTrackFromCacheRunnable implements Runnable {
    PlayTrackFromCacheRunnable(Audio122342 activity, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.audioItem = audioItem;
        this.loadedTrack = loadedTrack;
    }

    /**
     * Swaps dialog 3 for dialog 2. showingTrackInfo is already true before dialog 2 is requested.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(audioItem, loadedTrack);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The item's URI is checked against the last bad status page after the dialog is shown.
        activity.isNewHtml(audioItem.getUri());
    }

    final Audio122342 activity;
    final AudioItem audioItem;
    final LoadedTrack loadedTrack;
}
