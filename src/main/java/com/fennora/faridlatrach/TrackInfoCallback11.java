/*
 * Turns fetched info into the info dialog. It closes dialog 3, nulls the task, takes title and
 * description from the item, zeroes the scroll, sets showingTrackInfo, clears pendingItem and
 * opens dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback11 implements TrackInfoListener2 {
    final Audio123844 audio;
    final AudioItem item;

    TrackInfoCallback11(Audio123844 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = item.getTitle();
        // With null info, artist, album and year are set to empty strings instead.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingItem = null;
        this.audio.showDialog(2);
    }
}
