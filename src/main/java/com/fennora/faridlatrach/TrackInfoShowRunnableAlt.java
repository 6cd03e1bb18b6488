/*
 * Opens track-info dialog 2 on an Audio123730 using only the item's title and description. Dialog
 * 3, pendingTask and pendingTrackItem are dropped first. Artist, album, year and shoutcast become
 * empty, the scroll goes back to 0, and showingTrackInfo is set.
 */
package com.fennora.faridlatrach;

final class TrackInfoShowRunnableAlt implements Runnable {

    final Audio123730 audio;

    final AudioItem item;

    TrackInfoShowRunnableAlt(Audio123730 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingTask = null;
        this.audio.pendingTrackItem = null;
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
