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
        // title and description only.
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
}
