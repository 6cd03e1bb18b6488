/*
 * For Audio123842: drops dialog 3 and the pending loader and item, then fills the track info
 * fields from the stored item alone and opens dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoReadyRunnableB implements Runnable {

    /**
     * Shows dialog 2 with only the item's title and description. Artist, album, year and Shoutcast are
     * always blanked.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingLoader = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Reset to zero so the dialog opens scrolled to its top.
        audio.trackInfoScrollY = 0;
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
