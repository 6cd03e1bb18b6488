package com.fennora.faridlatrach;

final class TrackInfoCallback26 implements TrackInfoListener2 {
    final Audio123718 audio;
    final AudioItem item;

    TrackInfoCallback26(Audio123718 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Replaces dialog 3 with dialog 2. Title and comment always come from the item; artist, album
     * and year come from info.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        Audio123718.clearTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null info still opens the dialog, with artist, album and year set to empty strings.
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
        this.audio.trackComment = this.item.getDescription();
        Audio123718.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        Audio123718.resetTrackInfoText(this.audio);
        this.audio.showDialog(2);
    }
}
