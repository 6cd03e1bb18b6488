/*
 * Receives the result of a track-info lookup for one item, ends the lookup, and fills the
 * activity's track-info fields before opening dialog 2. Title and description always come from the
 * item, while artist, album and year come from the result when there is one.
 */
package com.fennora.faridlatrach;

final class MetadataCallback3 implements TrackInfoListener2
{
    final Audio123846 activity;
    final AudioItem item;

    MetadataCallback3(Audio123846 a, AudioItem i)
    {
        activity = a;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo track)
    {
        // Dialog 3 and the task reference are cleared first, so a later cancel finds no task to
        // stop.
        activity.removeDialog(3);
        activity.metadataTask = null;
        
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than values from an
        // earlier item.
        if (track != null)
        {
            activity.trackInfoArtist = track.getArtist();
            activity.trackInfoAlbum = track.getAlbum();
            activity.trackInfoYear = track.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Scroll offset is reset so the new text opens at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // pendingItem is cleared only after the fields are filled, just before dialog 2 is shown.
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
