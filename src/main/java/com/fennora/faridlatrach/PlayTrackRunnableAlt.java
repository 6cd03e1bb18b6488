package com.fennora.faridlatrach;

final class PlayTrackRunnableAlt implements Runnable
{
    final Audio123847 activity;
    final AudioItem item;
    final LoadedTrack info;

    PlayTrackRunnableAlt(Audio123847 a, AudioItem i, LoadedTrack t)
    {
        activity = a;
        item = i;
        info = t;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed first. Playback then starts, dialog 2 opens with the flag set, and
        // the cache status is refreshed.
        activity.removeDialog(3);
        activity.startPlayback(item, info);
        activity.beginLoadTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.updateCacheStatus(item.getUrl());
    }
}
