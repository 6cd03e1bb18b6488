package com.fennora.faridlatrach;

/**
 * Audio123805: shows the track info dialog for a live stream once its metadata is in.
 */
final class Audio123805TrackInfoResultRunnable implements Runnable {

	final Audio123805 activity;
	final AudioItem item;
	final LoadedTrack info;

	Audio123805TrackInfoResultRunnable(Audio123805 activity, AudioItem item, LoadedTrack info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, info);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
