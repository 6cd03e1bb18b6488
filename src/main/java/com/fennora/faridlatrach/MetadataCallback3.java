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
        // Dialog 3 is removed and the task cleaned up before dialog 2 opens with the track info.
        activity.removeDialog(3);
        activity.taskCleanup();
        
        activity.trackInfoTitle = item.getTitle();
        // A null track still opens the dialog, with artist, album and year left empty.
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
        activity.trackInfoComment = item.getComment();
        activity.beginLoadTrackInfo();
        activity.showingTrackInfo = true;
        activity.finishMetadataLookup();
        activity.showDialog(2);
    }
}
