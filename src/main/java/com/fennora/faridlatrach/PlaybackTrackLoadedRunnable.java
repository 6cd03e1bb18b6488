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
        // Closes dialog 3 and shows dialog 2 once the loaded track is on screen. The URL is then
        // compared with the last one that gave no status page.
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.loadResult);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isDifferentFromLastHtml(this.item.getUri());
    }
}
