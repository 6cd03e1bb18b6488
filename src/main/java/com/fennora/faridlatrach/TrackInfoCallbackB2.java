/*
 * For Audio123842: once track info arrives, drops dialog 3 and the pending loader and item, writes
 * the title, artist, album, year and description fields, then opens dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallbackB2 implements TrackInfoListener2 {

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingLoader = null;
        audio.trackInfoTitle = item.getTitle();
        // Without info, artist, album and year become empty strings; the title and description
        // still come from the stored item.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        // All fields are set before showDialog(2). Shoutcast is always blank
        // here.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Zero scroll makes the dialog start at its top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }

    final AudioItem item;
    final Audio123842 audio;

    TrackInfoCallbackB2(final Audio123842 audio, final AudioItem audioItem)
    {
        super();
        this.audio = audio;
        this.item = audioItem;
    }
}
