package com.fennora.faridlatrach;

/**
 * Audio123805: an asset whose tags cannot be read still gets the track info dialog, with its title
 * and description only.
 */
final class Audio123805TrackInfoErrorRunnable implements Runnable {

	final Audio123805 activity;
	final AudioItem item;

	Audio123805TrackInfoErrorRunnable(Audio123805 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.infoLoadTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
