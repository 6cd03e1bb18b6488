package com.fennora.faridlatrach;

final class TrackInfoReadyRunnable implements Runnable {

    /**
     * Shows dialog 2 with just the item's title and URL. Artist, album, year and Shoutcast are
     * always blanked.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.resetLoading();
        audio.resetTrackState();
        audio.trackInfoTitle = this.audioItem.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = this.audioItem.getUrl();
        audio.refreshTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final AudioItem audioItem;
    final Audio123841 audio;
    TrackInfoReadyRunnable(final Audio123841 audio, final AudioItem audioItem)
    {
        super();
        this.audio = audio;
        this.audioItem = audioItem;
    }
}
