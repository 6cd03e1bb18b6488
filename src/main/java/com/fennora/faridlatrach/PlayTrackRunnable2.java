/*
 * Shows dialog 2 with track info built only from the AudioItem. Title and description come from
 * the item, while artist, album, year and shoutcast are blanked after dialog 3 is removed.
 */
package com.fennora.faridlatrach;

final class PlayTrackRunnable2
    implements Runnable
{

    PlayTrackRunnable2(Audio123812 audio123812, AudioItem audioitem)
    {
        audio = audio123812;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // Clearing the task and item means CancelTrackInfoListener finds nothing to cancel
        // afterwards.
        audio.trackInfoTask = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // ScrollToPositionRunnable scrolls to this value, so 0 starts at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio123812 audio;
    final AudioItem item;
}
