/*
 * When the track info lookup answers, closes the progress dialog and drops the finished task. It
 * fills the track info fields of Audio123712 from the item and the answer. It then clears the
 * pending item and opens dialog 2 scrolled to the top.
 */
package com.fennora.faridlatrach;

/**
 * Fills in and shows the track info dialog of Audio123712.
 */
final class TrackInfoListener3 implements TrackInfoListener2 {
    final Audio123712 audio;
    final AudioItem item;

    TrackInfoListener3(final Audio123712 audio,
                       final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
        audio.removeDialog(3);
        audio.infoTask = null;

        audio.trackInfoTitle = item.getTitle();

        // A null answer still opens the dialog, with artist, album and year set to empty strings
        // rather than kept from the previous track.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else {
            audio.trackInfoArtist =
                audio.trackInfoAlbum =
                audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // Setting the scroll offset and the showing flag before showDialog(2) means both are
        // already in place when the dialog opens.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;

        audio.pendingItem = null;

        // Now show the dialog.
        audio.showDialog(2);
    }
}
