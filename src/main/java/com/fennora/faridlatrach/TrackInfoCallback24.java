package com.fennora.faridlatrach;

/**
 * Fills in and shows the track info dialog of Audio123714.
 */
final class TrackInfoCallback24  implements TrackInfoListener2 {
    final Audio123714 audio;
    final AudioItem item;

    TrackInfoCallback24(final Audio123714 audio,
                        final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
        // Dismiss the progress dialog.
        audio.removeDialog(3);
        audio.infoTask = null;

        // Set up the track info text.

        audio.trackInfoTitle = item.getTitle();

        // With a null info the dialog still opens. Artist, album and year are blanked rather than
        // kept from the previous track.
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

        // Shoutcast text is always cleared. Title and link come from the item.
        audio.trackInfoShoutcast = "";

        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;

        // Runs after the fields and the flag are set, and before showDialog(2).
        audio.pendingItem = null;

        // Now show the dialog.
        audio.showDialog(2);
    }
}
