package com.fennora.faridlatrach;

/**
 * Load callback for a track: a loaded track is shown, and the page of a
 * failed load is remembered for connection or URL errors.
 */
final class PlaybackErrorListener5 implements
		PlaybackCallback4 {

	/** Owning activity (state + dialog flow). */
	final Audio123697 activity;
	/** The track being loaded. */
	final AudioItem item;

	PlaybackErrorListener5(final Audio123697 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(
			final com.fennora.faridlatrach.LoadedTrack result) {
		// Success hands off to the activity, keeping this item paired with its result.
		Audio123697.postTrackInfo(activity, item,
				result);
	}

	@Override
	public final void onError(final String pageUrl, final int errorCode) {
		final String description = "onError: " + errorCode
				+ " for: " + pageUrl;
		// Only codes -3 and -1 record the page in lastBadHtml; other codes leave the previous
		// value.
		switch (errorCode) {
		case -3:
		case -1:
			activity.lastBadHtml = pageUrl;
			break;
		default:
			break;
		}
	}

}
