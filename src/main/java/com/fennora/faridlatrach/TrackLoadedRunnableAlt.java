package com.fennora.faridlatrach;

/**
 * {@link Audio123822} version of {@link TrackLoadedRunnable}.
 * Dismisses the progress dialog and shows the track info dialog.
 */
final class TrackLoadedRunnableAlt implements Runnable
{
    final Audio123822 owner;
    final AudioItem item;
    final LoadedTrack trackData;

    TrackLoadedRunnableAlt(Audio123822 activity, AudioItem audioItem, LoadedTrack data)
    {
        owner = activity;
        item = audioItem;
        trackData = data;
    }

    @Override
    public final void run()
    {
        // The progress dialog goes first; the metadata fetch starts after dialog 2 is shown.
        owner.removeDialog(3);
        owner.setTrackInfo(item, trackData);
        owner.scrollY = 0;
        // Cleared again by the info dialog's cancel and click listeners.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        owner.isNewHtml(item.getUri());
    }
}
