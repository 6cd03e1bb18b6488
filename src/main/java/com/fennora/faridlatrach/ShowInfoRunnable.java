package com.fennora.faridlatrach;

/**
 * Shows a live stream's Shoutcast status (or the item alone) in Audio122632's track info dialog, in
 * place of the progress dialog.
 */
final class ShowInfoRunnable implements Runnable {
    final Audio122632 activity;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    ShowInfoRunnable(Audio122632 activity, AudioItem item, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.item = item;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, loadedTrack);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
