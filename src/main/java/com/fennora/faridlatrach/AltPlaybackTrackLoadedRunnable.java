/*
 * Runnable that applies a loaded track's details to the audio screen, resets the saved scroll
 * offset, raises the showingTrackInfo flag and then passes the item's URI to hasNewHtml.
 */
package com.fennora.faridlatrach;

final class AltPlaybackTrackLoadedRunnable implements Runnable {
    final Audio123720 audio;
    final AudioItem item;
    final LoadedTrack loadResult;

    AltPlaybackTrackLoadedRunnable(Audio123720 audio, AudioItem item, LoadedTrack loadResult) {
        this.audio = audio;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows dialog 2 once the loaded track is on screen.
        this.audio.removeDialog(3);
        this.audio.setStreamTrackInfo(this.item, this.loadResult);
        // The offset goes back to zero so the new track's info starts from the top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.hasNewHtml(this.item.getUri());
    }
}
