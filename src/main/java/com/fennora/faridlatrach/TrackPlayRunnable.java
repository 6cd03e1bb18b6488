package com.fennora.faridlatrach;

// Runnable: applies the loaded track info, shows the info dialog
// and sets the track title from the item.
final class TrackPlayRunnable implements Runnable {
	final AudioItem item;
	final LoadedTrack info;
	final Audio123824 audio;

	TrackPlayRunnable(Audio123824 audio, AudioItem item,
			LoadedTrack source) {
		this.audio = audio;
		this.item = item;
		info = source;
	}

	/**
	 * showingTrackInfo is set before showDialog(2). isNewHtml runs last, with the item's
	 * URI (its result is not used).
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, info);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.isNewHtml(item.getUri());
	}
}
