package com.fennora.faridlatrach;

final class TrackLoadRunnable4
    implements Runnable
{

    /**
     * Dialog 3 is removed and the track applied before dialog 2 is shown; the item's URL is
     * checked against the last bad status page only after that.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewHtml(item.getUri());
    }

    TrackLoadRunnable4(Audio123851 audiolistactivity, AudioItem audioitem, LoadedTrack loadedtrack)
    {
        activity = audiolistactivity;
        item = audioitem;
        result = loadedtrack;
    }

    final Audio123851 activity;
    final AudioItem item;
    final LoadedTrack result;
}
