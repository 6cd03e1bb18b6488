package com.fennora.faridlatrach;

final class TrackInfoRunnable4
    implements Runnable
{

    /**
     * Shows dialog 2 with only the title and subtitle. Artist, album, year and shoutcast are
     * blanked so no values from an earlier track remain.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLoading(activity);
        AudioPlayerActivity.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoSubtitle = item.getSubtitle();
        AudioPlayerActivity.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    TrackInfoRunnable4(AudioPlayerActivity player, AudioItem audioitem)
    {
        activity = player;
        item = audioitem;
    }

    final AudioPlayerActivity activity;
    final AudioItem item;
}
