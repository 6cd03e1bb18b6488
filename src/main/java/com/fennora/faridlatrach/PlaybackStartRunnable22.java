/*
 * On Audio123833, closes dialog 3, hands the item and its loaded track to setTrackInfo, scrolls
 * the stored offset back to zero, then shows dialog 2 with showingTrackInfo set.
 */
package com.fennora.faridlatrach;

/**
 * Shows the track info dialog for the item, then loads its data.
 */
final class PlaybackStartRunnable22 implements Runnable {
    final Audio123833 audio;
    final AudioItem item;
    final LoadedTrack callback;

    PlaybackStartRunnable22(Audio123833 activity, AudioItem item, LoadedTrack callback) {
        this.audio = activity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
