package com.fennora.faridlatrach;

/**
 * Load callback for the track info dialog: applies the loaded info (or
 * empties when missing) and shows the dialog.
 */
final class TrackInfoLoadCallback2 implements
		com.fennora.faridlatrach.TrackInfoListener2 {

	/** Owning activity whose dialog this fills. */
	final Audio123697 activity;
	/** The playlist item whose info is shown. */
	final com.fennora.faridlatrach.AudioItem item;

	TrackInfoLoadCallback2(final Audio123697 activity,
			final com.fennora.faridlatrach.AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(
			final com.fennora.faridlatrach.TrackInfo info) {
		activity.removeDialog(3);
		// The finished task is dropped before the new values are set.
		Audio123697.clearPendingTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// Missing info yields empty strings, not null, for artist, album and year.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio123697.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		// The pending item is cleared after every field is set and before dialog 2 appears.
		Audio123697.clearPendingItem(activity);
		activity.showDialog(2);
	}

}
