package com.fennora.faridlatrach;

/**
 * Shows a live stream's Shoutcast status (or the item alone) in Audio122633's track info dialog, in
 * place of the progress dialog.
 */
final class Audio122633TrackInfoRunnable implements Runnable {
    final Audio122633 activity;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    Audio122633TrackInfoRunnable(Audio122633 activity, AudioItem item, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.item = item;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio122633.setTrackInfo(activity, item, loadedTrack);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
