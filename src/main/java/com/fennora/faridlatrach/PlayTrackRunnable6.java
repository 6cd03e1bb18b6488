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
        // Dialog 3 is removed before playback starts. Dialog 2 opens with the flag set, and then
        // the item's cache status is refreshed.
        activity.removeDialog(3);
        activity.startPlayback(item, info);
        activity.beginLoadTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.updateCacheStatus(item.getUrl());
    }
}
