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
     * Opens dialog 2 with only the item's title and description; artist, album, year and shoutcast are
     * always blank here.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Audio123854.clearTrackInfoTask(audio);
        Audio123854.clearPendingTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio123854.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio123854 audio;
    final AudioItem item;
}
