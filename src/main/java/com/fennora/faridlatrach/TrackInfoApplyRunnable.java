package com.fennora.faridlatrach;

final class TrackInfoApplyRunnable
    implements Runnable
{

    /**
     * Shows dialog 2 with only the title and description. Artist, album, year and shoutcast are
     * blanked so nothing from an earlier track remains.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    TrackInfoApplyRunnable(Audio123851 audiolistactivity, AudioItem audioitem)
    {
        activity = audiolistactivity;
        item = audioitem;
    }

    final Audio123851 activity;
    final AudioItem item;
}
