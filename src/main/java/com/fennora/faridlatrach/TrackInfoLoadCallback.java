/*
 * Receives fetched track info for Audio123851. It removes dialog 3, clears trackInfoTask and
 * trackInfoItem, fills the title, artist, album, year and description fields, and shows dialog 2
 * scrolled to the top.
 */
package com.fennora.faridlatrach;

final class TrackInfoLoadCallback
    implements TrackInfoListener2
{

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year so no earlier track's values remain. The
        // shoutcast field is cleared either way.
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
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }

    TrackInfoLoadCallback(Audio123851 audiolistactivity, AudioItem audioitem)
    {
        activity = audiolistactivity;
        item = audioitem;
    }

    final Audio123851 activity;
    final AudioItem item;
}
