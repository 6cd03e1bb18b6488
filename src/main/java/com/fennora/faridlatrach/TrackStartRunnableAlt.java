package com.fennora.faridlatrach;

/**
 * Runs once a track has loaded. It replaces dialog 3 with dialog 2 showing the loaded info, then
 * checks the item's URL against the last bad status page.
 */
final class TrackStartRunnableAlt implements Runnable {
    final Audio123844 audio;
    final AudioItem item;
    final LoadedTrack info;

    TrackStartRunnableAlt(Audio123844 audioActivity, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.audio = audioActivity;
        this.item = audioItem;
        this.info = loadedTrack;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.fillTrackInfo(this.item, this.info);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewHtml(this.item.getUri());
    }
}
