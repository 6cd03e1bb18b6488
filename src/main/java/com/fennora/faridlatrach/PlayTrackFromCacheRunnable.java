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
        Audio122342.postTrackInfo(activity, audioItem, loadedTrack);
        Audio122342.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The title is set after the dialog is shown, keyed by the item's id.
        Audio122342.setTrackTitle(activity, audioItem.getId());
    }

    final Audio122342 activity;
    final AudioItem audioItem;
    final LoadedTrack loadedTrack;
}
