/*
 * Handles the result of a track-info lookup for Audio123717. It closes dialog 3, fills the
 * activity's trackInfo fields from the item and the metadata, clears pendingTrack and opens dialog
 * 2.
 */
package com.fennora.faridlatrach;

/**
 * Callback for loading media info
 */
final class AudioInfoCallback2 implements TrackInfoListener2 {
    final Audio123717 audio;
    final AudioItem item;

    AudioInfoCallback2(Audio123717 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo metadata) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;

        audio.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // The scroll position returns to 0 so the new info starts at the top, and showingTrackInfo
        // is set before showDialog(2).
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.pendingTrack = null;
        audio.showDialog(2);
    }
}
