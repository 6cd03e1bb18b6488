package com.fennora.faridlatrach;

/**
 * Shows Audio123710's track info dialog with the title and description only, when the track's
 * file could not be opened.
 */
final class Audio123710AssetErrorRunnable implements Runnable {

    final Audio123710 audio;

    final AudioItem item;

    Audio123710AssetErrorRunnable(Audio123710 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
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
