/*
 * Runnable that needs no loaded info. It clears the pending loader and item, removes dialog 3,
 * fills the track info fields from the item alone and opens dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoReadyRunnable implements Runnable {

    /**
     * Shows dialog 2 with just the item's title and description. Artist, album, year and Shoutcast are
     * always blanked.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingLoader = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = this.audioItem.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.audioItem.getDescription();
        // The scroll position is reset to 0 so the dialog starts at the top.
        audio.trackInfoScrollY = 0;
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
