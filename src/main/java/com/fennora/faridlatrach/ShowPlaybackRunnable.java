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
		// Dialog 3 is removed before dialog 2 is shown. The title is shown last, after the dialog
		// is open.
		audio.removeDialog(3);
		Audio123830.postTrackInfo(audio, item, message);
		Audio123830.prepareInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio123830.showTrackTitle(audio, item.getFileName());
	}
}
