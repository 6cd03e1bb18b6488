package com.fennora.faridlatrach;

final class TrackInfoCallback10 implements TrackInfoListener2 {
    final Audio123843 audio;
    final AudioItem item;

    TrackInfoCallback10(Audio123843 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio123843.hideProgressSpinner(this.audio);
        this.audio.infoTitle = this.item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and genre emptied so no
        // values from the previous track remain.
        if (trackInfo != null) {
            this.audio.infoArtist = trackInfo.getArtist();
            this.audio.infoAlbum = trackInfo.getAlbum();
            this.audio.infoGenre = trackInfo.getGenre();
        } else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoGenre = "";
        }
        // The comment is always cleared. Title and description come from the playlist item, not
        // from the metadata.
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.getDescription();
        Audio123843.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        Audio123843.resetTrackInfo(this.audio);
        this.audio.showDialog(2);
    }
}
