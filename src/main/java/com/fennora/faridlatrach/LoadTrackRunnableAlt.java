package com.fennora.faridlatrach;

final class LoadTrackRunnableAlt implements Runnable {
    final Audio123729 activity;
    final AudioItem item;
    final LoadedTrack listener;

    LoadTrackRunnableAlt(
            Audio123729 activity,
            AudioItem item,
            LoadedTrack listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed, and the track and view are updated before dialog 2 opens, so it
        // shows current values.
        activity.removeDialog(3);
        Audio123729.applyLoadedTrack(activity, item, listener);
        Audio123729.updateTrackInfoView(activity);
        // Show dialog
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // More info is requested after the dialog is already showing.
        Audio123729.requestTrackInfo(activity, item.getKey());
    }
}
