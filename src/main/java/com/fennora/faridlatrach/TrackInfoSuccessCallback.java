/*
 * Handles a finished track info lookup on Audio123812. It removes dialog 3 and fills the info
 * fields, taking title and description from the item and artist, album and year from the
 * TrackInfo. It then shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoSuccessCallback
    implements TrackInfoListener2
{

    TrackInfoSuccessCallback(Audio123812 audio123812, AudioItem audioitem)
    {
        audio = audio123812;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo still shows the dialog, with artist, album and year blanked.
        if (trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Task and item are both null now, so CancelTrackInfoListener has nothing left to cancel.
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio123812 audio;
    final AudioItem item;
}
