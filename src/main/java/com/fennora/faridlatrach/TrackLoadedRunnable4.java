package com.fennora.faridlatrach;

/**
 * Opens the info dialog from the playlist item alone. Title and description are kept and every
 * metadata field is blanked, so earlier values don't linger.
 */
final class TrackLoadedRunnable4 implements Runnable {
    final Audio123843 audio;
    final AudioItem item;

    TrackLoadedRunnable4(Audio123843 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio123843.hideProgressSpinner(this.audio);
        Audio123843.resetTrackInfo(this.audio);
        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoGenre = "";
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.getDescription();
        Audio123843.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
