/*
 * Shows dialog 2 for an item using only the item's own data. It closes dialog 3 and drops the
 * pending item and info task. It fills the title and description from the item, blanks the artist,
 * album, year and shoutcast fields, resets the scroll and marks track info as showing.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoTask
implements Runnable
{
    final AudioItem item;
    final Audio123837 activity;
    
    ShowTrackInfoTask(Audio123837 audio, AudioItem audioItem)
    {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackItemPending = null;
        activity.infoTask = null;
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
