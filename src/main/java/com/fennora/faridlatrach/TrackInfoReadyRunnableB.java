package com.fennora.faridlatrach;

final class TrackInfoReadyRunnableB implements Runnable {

    /**
     * Shows dialog 2 with only the item's title and URL. Artist, album, year and Shoutcast are
     * always blanked.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.resetLoading();
        audio.resetTrackState();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        audio.refreshTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final AudioItem item;
    final Audio123842 audio;

    TrackInfoReadyRunnableB(final Audio123842 audio, final AudioItem audioItem)
    {
        super();
        this.audio = audio;
        this.item = audioItem;
    }
}
