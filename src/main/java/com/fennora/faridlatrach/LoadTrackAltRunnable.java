package com.fennora.faridlatrach;

final class LoadTrackAltRunnable
    implements Runnable
{

    LoadTrackAltRunnable(Audio123854 audio2, AudioItem audioitem)
    {
        audio = audio2;
        item = audioitem;
    }

    /**
     * Opens dialog 2 with only the item's title and comment; artist, album, year and shoutcast are
     * always blank here.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Audio123854.access$5000(audio);
        Audio123854.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoComment = item.getComment();
        Audio123854.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio123854 audio;
    final AudioItem item;
}
