/*
 * Turns a track info lookup for one item on the Audio123837 screen into dialog 2's contents. The
 * title and description always come from the item. The artist, album and year come from trackInfo,
 * or are empty strings when it is null. The shoutcast text is always blanked and the scroll offset
 * reset. infoTask is cleared just before the dialog opens.
 */
package com.fennora.faridlatrach;

final class TrackInfoReadyCallback
implements TrackInfoListener2
{
    final Audio123837 activity;
    final AudioItem item;
    
    TrackInfoReadyCallback(Audio123837 audio, AudioItem audioItem)
    {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Closes dialog 3 and clears the pending item first, then shows dialog 2.
        activity.removeDialog(3);
        activity.trackItemPending = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, showing only the item's title and description.
        if(trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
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
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
