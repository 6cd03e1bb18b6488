/*
 * Receives fetched track info for Audio123850. It removes dialog 3, clears metadataTask and
 * pendingItem, fills the track info fields from the item and the info, and shows dialog 2 with the
 * scroll reset to the top.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback13
    implements TrackInfoListener2
{

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year so values from an earlier track do not remain.
        // The shoutcast field is cleared in both cases.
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
        activity.pendingItem = null;
        activity.showDialog(2);
    }

    TrackInfoCallback13(Audio123850 player, AudioItem audioitem)
    {
        activity = player;
        item = audioitem;
    }

    final Audio123850 activity;
    final AudioItem item;
}
