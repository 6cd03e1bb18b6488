package com.fennora.faridlatrach;

/**
 * Dismisses the progress dialog, applies the loaded track data and
 * shows the track info dialog.
 */
final class TrackLoadedRunnable implements Runnable
{
    final Audio123821 owner;
    final AudioItem item;
    final LoadedTrack trackData;

    TrackLoadedRunnable(Audio123821 activity, AudioItem audioItem, LoadedTrack data)
    {
        owner = activity;
        item = audioItem;
        trackData = data;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown, and the metadata fetch starts only after
        // the info dialog is up.
        owner.removeDialog(3);
        owner.setTrackInfo(item, trackData);
        owner.trackInfoScrollY = 0;
        // Set before showDialog(2); the dialog's cancel and click listeners clear it again.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        owner.hasNewHtml(item.getUri());
    }
}
