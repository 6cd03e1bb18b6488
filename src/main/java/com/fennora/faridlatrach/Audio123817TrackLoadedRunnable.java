package com.fennora.faridlatrach;

/**
 * Applies a loaded track and opens the track-info dialog for Audio123817.
 */
final class Audio123817TrackLoadedRunnable implements Runnable {
    final Audio123817 activity;
    final AudioItem item;
    final LoadedTrack track;

    Audio123817TrackLoadedRunnable(Audio123817 activity, AudioItem item, LoadedTrack track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the track is applied and dialog 2 is shown.
        activity.removeDialog(3);
        activity.setTrackInfo(item, track);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Runs after the dialog is shown; the result is not used.
        activity.shouldFetchMetadata(item.getUri());
    }
}
