/*
 * Receives track details for one item of an Audio123730 and shows them. It removes dialog 3, drops
 * pendingTask, and takes the title and description from the item and the artist, album and year
 * from trackInfo. It then blanks shoutcast, resets the scroll, marks the info as showing and opens
 * dialog 2.
 */
package com.fennora.faridlatrach;

final class ServiceTrackInfoCallback2 implements TrackInfoListener2 {

    final Audio123730 audio;

    final AudioItem item;

    ServiceTrackInfoCallback2(Audio123730 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null trackInfo still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // pendingTrackItem is cleared only after every field is filled, right before the dialog
        // opens.
        this.audio.pendingTrackItem = null;
        this.audio.showDialog(2);
    }
}
