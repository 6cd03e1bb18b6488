package com.fennora.faridlatrach;

final class TrackInfoRunnable6 implements Runnable {
    final Audio123718 audio;
    final AudioItem item;

    TrackInfoRunnable6(Audio123718 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows the info dialog from the item alone. Title and description are kept, and artist,
     * album, year and shoutcast are blanked.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio123718.clearTrackInfo(this.audio);
        Audio123718.resetTrackInfoText(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackComment = this.item.getDescription();
        Audio123718.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
