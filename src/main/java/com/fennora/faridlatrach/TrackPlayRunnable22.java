package com.fennora.faridlatrach;

/**
 * Shows the track info dialog of Audio123714 without extra track info.
 */
final class TrackPlayRunnable22 implements Runnable {
    final Audio123714 audio;
    final AudioItem item;


    TrackPlayRunnable22(final Audio123714 audio,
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

        // Set up the track info text.
        audio.trackInfoTitle = item.getTitle();

        // All info fields are blanked, so the dialog shows only the item's title and link, never
        // an earlier track's artist, album or year.
        audio.trackInfoArtist =
            audio.trackInfoAlbum =
            audio.trackInfoYear = "";

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
