package com.fennora.faridlatrach;

/**
 * Shows the track info dialog of Audio123712 without extra track info.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio123712 audio;
    final AudioItem item;

    TrackInfoErrorRunnable(final Audio123712 audio,
                           final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio123712.access$5000(audio);
        Audio123712.access$5300(audio);

        // These are the same fields a successful lookup fills, but artist, album and year are
        // blanked so no earlier track's values remain.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getLink();

        Audio123712.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
