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
	 * showingTrackInfo is set before showDialog(2). setTrackTitle runs last, using the item's
	 * hash.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio123824.applyTrackInfo(audio, item, info);
		Audio123824.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio123824.setTrackTitle(audio, item.getHash());
	}
}
