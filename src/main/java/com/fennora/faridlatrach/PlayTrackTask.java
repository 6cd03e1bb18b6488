/*
 * Runnable that removes dialog 3, applies the loaded stream info for the item, resets the
 * track-info scroll, sets showingTrackInfo and shows dialog 2. Last, it calls hasNewHtmlFor with
 * the item's uri.
 */
package com.fennora.faridlatrach;

final class PlayTrackTask implements Runnable {
	PlayTrackTask(Audio122338 audio122338, AudioItem audioItem, LoadedTrack loadedTrack) {
		this.activity = audio122338;
		this.item = audioItem;
		this.result = loadedTrack;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audio122338.applyStreamInfo(this.activity, this.item, this.result);
		Audio122338.resetTrackInfoScrollY(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		Audio122338.hasNewHtmlFor(this.activity, this.item.getUri());
	}

	final Audio122338 activity;
	final AudioItem item;
	final LoadedTrack result;
}
