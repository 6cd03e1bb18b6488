package com.fennora.faridlatrach;

final class PlayTrackRunnable6 implements Runnable
{
    final Audio123846 activity;
    final AudioItem item;
    final LoadedTrack info;

    PlayTrackRunnable6(Audio123846 a, AudioItem i, LoadedTrack t)
    {
        activity = a;
        item = i;
        info = t;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before the stream info is filled in. Dialog 2 opens with the flag set,
        // and then the item's URI is checked against the last bad status page.
        activity.removeDialog(3);
        activity.showTrackInfo(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isDifferentFromLast(item.getUri());
    }
}
