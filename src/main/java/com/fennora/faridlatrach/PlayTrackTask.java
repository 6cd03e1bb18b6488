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
		this.activity.applyTrackInfo(this.item, this.result);
		this.activity.refreshTrackInfoViews();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		this.activity.setTrackTitle(this.item.getUrl());
	}

	final Audio122338 activity;
	final AudioItem item;
	final LoadedTrack result;
}
