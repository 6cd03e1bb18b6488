package com.fennora.faridlatrach;

/**
 * Audio123710's listener for the tags of a file (asset or remote): fills the track info fields and
 * shows the track info dialog.
 */
final class AssetCallback implements TrackInfoListener2 {

    final Audio123710 audio;

    final AudioItem item;

    AssetCallback(Audio123710 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingTask = null;
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // Without tags the dialog still opens, with the title and description only.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
