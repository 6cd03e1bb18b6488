package com.fennora.faridlatrach;

final class TrackLoadRunnable4
    implements Runnable
{

    /**
     * Dialog 3 is removed and the track applied before dialog 2 is shown; the item's URL is
     * remembered only after that.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioListActivity.applyLoadedTrack(activity, item, result);
        AudioListActivity.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        AudioListActivity.rememberTrackInfoUrl(activity, item.getUrl());
    }

    TrackLoadRunnable4(AudioListActivity audiolistactivity, AudioItem audioitem, LoadedTrack loadedtrack)
    {
        activity = audiolistactivity;
        item = audioitem;
        result = loadedtrack;
    }

    final AudioListActivity activity;
    final AudioItem item;
    final LoadedTrack result;
}
