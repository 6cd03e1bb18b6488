/*
 * Closes the progress dialog, drops the task and the pending item, and fills the track info of
 * Audio123712 from the item alone, with artist, album, year and Shoutcast text empty. It then
 * opens dialog 2.
 */
package com.fennora.faridlatrach;

/**
 * Shows the track info dialog of Audio123712 without extra track info.
 */
final class TrackInfoErrorRunnable24 implements Runnable {
    final Audio123712 audio;
    final AudioItem item;

    TrackInfoErrorRunnable24(final Audio123712 audio,
                           final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.pendingItem = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // Resetting the saved offset to 0 makes the scroll restore start at the top for this
        // track.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
