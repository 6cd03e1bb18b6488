package com.fennora.faridlatrach;

/**
 * Shows only the title and comment when no metadata is available. Artist, album, year and
 * shoutcast are blanked.
 */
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
        Audio123729.hideRefreshProgress(this.audio);
        // Clearing first keeps earlier values from surviving into this display.
        Audio123729.clearTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoComment = this.item.getComment();
        Audio123729.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
