package com.fennora.faridlatrach;

final class NoMetadataRunnable implements Runnable
{
    final Audio123846 activity;
    final AudioItem item;
    
    NoMetadataRunnable(Audio123846 a, AudioItem i)
    {
        activity = a;
        item = i;
    }
    
    @Override
    public final void run()
    {
        // With no metadata, the lookup is closed and the info dialog is filled from the item's own
        // title and comment only.
        activity.removeDialog(3);
        activity.taskCleanup();
        activity.finishMetadataLookup();
        
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoComment = item.getComment();
        activity.beginLoadTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
