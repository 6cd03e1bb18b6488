package com.fennora.faridlatrach;

/**
 * Runs once a track has loaded. It replaces dialog 3 with dialog 2 showing the loaded info, then
 * requests further info for the item's URL.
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
        Audio123844.updateTrackInfo(this.audio, this.item, this.info);
        Audio123844.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio123844.requestTrackInfo(this.audio, this.item.getUrl());
    }
}
