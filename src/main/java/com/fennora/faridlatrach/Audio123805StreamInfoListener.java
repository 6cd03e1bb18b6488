package com.fennora.faridlatrach;

/**
 * Audio123805's listener for a live stream's Shoutcast metadata.
 */
final class Audio123805StreamInfoListener implements PlaybackCallback4 {

	final Audio123805 activity;
	final AudioItem item;

	Audio123805StreamInfoListener(Audio123805 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(LoadedTrack track) {
		activity.applyTrackInfo(item, track);
	}

	@Override
	public final void onError(String url, int error) {
		// An unreachable page (-1) or one that is no status page (-3) is not asked for again.
		if (error == -1 || error == -3)
			activity.lastHtml = url;
	}
}
