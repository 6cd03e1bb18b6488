package com.fennora.faridlatrach;

final class TrackInfoRunnable4
    implements Runnable
{

    /**
     * Shows dialog 2 with only the title and description. Artist, album, year and shoutcast are
     * blanked so no values from an earlier track remain.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.pendingItem = null;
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

    TrackInfoRunnable4(Audio123850 player, AudioItem audioitem)
    {
        activity = player;
        item = audioitem;
    }

    final Audio123850 activity;
    final AudioItem item;
}
