package com.fennora.faridlatrach;

/**
 * Shows only the title and comment when no metadata exists. The other fields are blanked.
 */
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
        Audio123730.hideRefreshProgress(this.audio);
        // Clearing first keeps older values out of this display.
        Audio123730.clearTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoComment = this.item.getComment();
        Audio123730.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
