package com.fennora.faridlatrach;

/**
 * Shows a live stream's Shoutcast status (or the item alone) in Audio122033's track info dialog, in
 * place of the progress dialog.
 */
final class Audio122033ShowTrackInfoRunnable implements Runnable {
    final Audio122033 activity;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    Audio122033ShowTrackInfoRunnable(Audio122033 activity, AudioItem item, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.item = item;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setStreamTrackInfo(item, loadedTrack);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
