/*
 * Replaces dialog 3 with dialog 2 for a loaded track. It fills the track info from the item and
 * the loaded track, resets the saved scroll offset to 0, and sets showingTrackInfo before calling
 * showDialog(2).
 */
package com.fennora.faridlatrach;

/**
 * Shows track info dialog after successful fetch.
 */
final class ShowPlaybackRunnable implements Runnable {
    final Audio123830 audio;
    final AudioItem item;
    final LoadedTrack message;

    ShowPlaybackRunnable(Audio123830 audio, AudioItem item, LoadedTrack message) {
        this.audio = audio;
        this.item = item;
        this.message = message;
    }

	@Override
	public void run() {
		audio.removeDialog(3);
		audio.fillTrackInfo(item, message);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
