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
        audio.applyStreamMetadata(item, info);

        // Update view
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);

        // After dialog 2 is shown, the item's key is compared with the last address that gave no
        // status page.
        String artworkKey = item.getUri();
        audio.isNewHtml(artworkKey);
    }
}
