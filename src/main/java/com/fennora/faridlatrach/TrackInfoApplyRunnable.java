package com.fennora.faridlatrach;

final class TrackInfoApplyRunnable
    implements Runnable
{

    /**
     * Shows dialog 2 with only the title and subtitle. Artist, album, year and shoutcast are
     * blanked so nothing from an earlier track remains.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioListActivity.stopTrackInfoLoading(activity);
        AudioListActivity.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoSubtitle = item.getSubtitle();
        AudioListActivity.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    TrackInfoApplyRunnable(AudioListActivity audiolistactivity, AudioItem audioitem)
    {
        activity = audiolistactivity;
        item = audioitem;
    }

    final AudioListActivity activity;
    final AudioItem item;
}
