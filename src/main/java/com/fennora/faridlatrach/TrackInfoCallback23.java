package com.fennora.faridlatrach;

final class TrackInfoCallback23 implements TrackInfoListener2 {

    final Audio123711 activity;

    final AudioItem item;

    TrackInfoCallback23(Audio123711 audio123711, AudioItem audioItem) {
        this.activity = audio123711;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio123711.clearTrackInfoTask(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        // A null result still opens dialog 2, with artist, album and year empty, so only the title
        // and link show.
        if (trackInfo != null) {
            this.activity.artistName = trackInfo.getArtist();
            this.activity.albumName = trackInfo.getAlbum();
            this.activity.trackYear = trackInfo.getYear();
        } else {
            this.activity.artistName = "";
            this.activity.albumName = "";
            this.activity.trackYear = "";
        }
        // Notes are always cleared, even when info was found.
        this.activity.trackNotes = "";
        this.activity.link = this.item.getLink();
        Audio123711.resetTrackInfoDialog(this.activity);
        this.activity.showingTrackInfo = true;
        // The load is finished before dialog 2 is shown.
        Audio123711.finishTrackInfoLoad(this.activity);
        this.activity.showDialog(2);
    }
}
