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
		// Removes dialog 3, applies the loaded track and shows dialog 2. access$4100 runs last,
		// with the item's path.
		audio.removeDialog(3);

		Audio123804.access$3200(audio, item, queueItem);

		Audio123804.access$4600(audio);

		audio.showingTrackInfo = true;

		audio.showDialog(2);

		Audio123804.access$4100(audio, item.getPath());
	}
}
