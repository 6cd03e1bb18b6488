package com.fennora.faridlatrach;

final class PlayTrackRunnable7 implements Runnable {
    PlayTrackRunnable7(Audio122341 activity, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.audioItem = audioItem;
        this.loadedTrack = loadedTrack;
    }

    /**
     * Swaps dialog 3 for dialog 2. showingTrackInfo is already true before dialog 2 is requested.
     */
    public final void run() {
        activity.removeDialog(3);
        Audio122341.applyStreamInfo(activity, audioItem, loadedTrack);
        Audio122341.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Checks the item's URI against the last metadata text after the dialog is shown; the result is unused.
        Audio122341.hasNewHtmlFor(activity, audioItem.getUri());
    }

    final Audio122341 activity;
    final AudioItem audioItem;
    final LoadedTrack loadedTrack;
}
