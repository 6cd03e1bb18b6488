package com.fennora.faridlatrach;

final class PlayTrackRunnable implements Runnable {

	final Audio123804 audio;
	
	final AudioItem item;

	final LoadedTrack queueItem;
	
	PlayTrackRunnable(Audio123804 audio, AudioItem item, LoadedTrack queueItem) {
		this.audio = audio;
		this.item = item;
		this.queueItem = queueItem;
	}
	
	@Override
	public final void run() {
		// Removes dialog 3, applies the loaded track and shows dialog 2. isNewHtml runs last, with
		// the item's uri.
		audio.removeDialog(3);

		audio.applyStreamMetadata(item, queueItem);

		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;

		audio.showDialog(2);

		audio.isNewHtml(item.getUri());
	}
}
