/*
 * Opens track-info dialog 2 on an Audio123729 using only the item's title and description. First
 * it removes dialog 3 and drops pendingTask. Artist, album, year and shoutcast are blanked, the
 * scroll is reset to 0, and showingTrackInfo is set before the dialog is shown.
 */
package com.fennora.faridlatrach;

final class TrackInfoShowRunnable implements Runnable {

    final Audio123729 audio;

    final AudioItem item;

    TrackInfoShowRunnable(Audio123729 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingTask = null;
        // The pending item is dropped before the fields are filled.
        this.audio.gettingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
