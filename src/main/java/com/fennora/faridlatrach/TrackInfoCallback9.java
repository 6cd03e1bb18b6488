/*
 * Receives track info for one audio item. It removes dialog 3, clears the pending loader and item,
 * fills the activity's track info fields and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback9 implements TrackInfoListener2 {

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingLoader = null;
        audio.trackInfoTitle = this.audioItem.getTitle();
        // A null result blanks artist, album and year; title and description always come from the
        // audio item.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        // All fields are written before showDialog(2). Shoutcast is always
        // blank on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.audioItem.getDescription();
        // The scroll position is reset to 0 so that the dialog opens at the top for this track.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }

    final AudioItem audioItem;
    final Audio123841 audio;

    TrackInfoCallback9(final Audio123841 audio, final AudioItem audioItem)
    {
        super();
        this.audio = audio;
        this.audioItem = audioItem;
    }
}
