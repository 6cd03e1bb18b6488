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
        // Dialog 3 is removed first. The info fields are then filled, dialog 2 opens with the
        // flag set, and the stream URI is checked against the last bad 7.html one.
        activity.removeDialog(3);
        Audio123847.applyTrackMetadata(activity, item, info);
        Audio123847.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio123847.isNewInfoHtml(activity, item.getUri());
    }
}
