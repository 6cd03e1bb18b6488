package com.fennora.faridlatrach;

/**
 * Runs once a track has loaded. It replaces dialog 3 with dialog 2 showing the loaded info, then
 * requests further info for the item's URL.
 */
final class TrackStartRunnable implements Runnable {
    final Audio123843 audio;
    final AudioItem item;
    final LoadedTrack info;

    TrackStartRunnable(Audio123843 audioActivity, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.audio = audioActivity;
        this.item = audioItem;
        this.info = loadedTrack;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio123843.showTrackInfo(this.audio, this.item, this.info);
        Audio123843.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio123843.requestTrackInfo(this.audio, this.item.getUrl());
    }
}
