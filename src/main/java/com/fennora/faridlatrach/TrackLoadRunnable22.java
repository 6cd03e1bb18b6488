package com.fennora.faridlatrach;

final class TrackLoadRunnable22 implements Runnable {
    final Audio123717 audio;
    final AudioItem item;
    final LoadedTrack info;

    TrackLoadRunnable22(Audio123717 audio, AudioItem item, LoadedTrack info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        /* Cancel for waiting for track info dialog. */
        audio.removeDialog(3);

        // Fields come from the loaded info instead of being blanked.
        Audio123717.fillTrackInfo(audio, item, info);

        // Update view
        Audio123717.refreshTrackInfoView(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);

        // Album art is requested only after dialog 2 is shown, keyed by the item's key.
        String artworkKey = item.getKey();
        Audio123717.loadAlbumArt(audio, artworkKey);
    }
}
