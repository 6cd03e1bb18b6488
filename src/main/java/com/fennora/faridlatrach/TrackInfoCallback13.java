package com.fennora.faridlatrach;

final class TrackInfoCallback13
    implements TrackInfoListener2
{

    /**
     * Runs when metadata arrives. The loading state and dialog 3 are cleared before the fields are
     * filled and dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLoading(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with artist, album and year set to empty strings
        // rather than null.
        if(info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoSubtitle = item.getSubtitle();
        AudioPlayerActivity.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        AudioPlayerActivity.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }

    TrackInfoCallback13(AudioPlayerActivity player, AudioItem audioitem)
    {
        activity = player;
        item = audioitem;
    }

    final AudioPlayerActivity activity;
    final AudioItem item;
}
