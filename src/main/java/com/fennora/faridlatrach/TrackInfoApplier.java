/*
 * Shows track info for Audio122635 from the AudioItem alone. It closes dialog 3, clears the info
 * task and pending item, blanks artist, album, year and shoutcast, resets the scroll offset and
 * opens dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoApplier implements Runnable {
    final Audio122635 player;
    final AudioItem item;

    TrackInfoApplier(Audio122635 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.pendingItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
