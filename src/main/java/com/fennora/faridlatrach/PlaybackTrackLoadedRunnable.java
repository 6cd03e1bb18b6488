package com.fennora.faridlatrach;

final class PlaybackTrackLoadedRunnable implements Runnable {
    final Audio123718 audio;
    final AudioItem item;
    final LoadedTrack loadResult;

    PlaybackTrackLoadedRunnable(Audio123718 audio, AudioItem item, LoadedTrack loadResult) {
        this.audio = audio;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows dialog 2 once the loaded track is on screen. The further info
        // fetch by URL starts last.
        this.audio.removeDialog(3);
        Audio123718.showTrackInfo(this.audio, this.item, this.loadResult);
        Audio123718.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio123718.fetchTrackInfo(this.audio, this.item.getUrl());
    }
}
