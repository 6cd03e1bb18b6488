package com.fennora.faridlatrach;

/** Drops the progress dialog and shows the info dialog with title and description only. */
final class ShowTrackInfoRunnable6 implements Runnable {

	/** Owning activity the runnable posts back to. */
	final Audio123697 activity;
	/** The playlist item whose info is shown. */
	final com.fennora.faridlatrach.AudioItem item;

	ShowTrackInfoRunnable6(
			final Audio123697 activity,
			final com.fennora.faridlatrach.AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3); // Progress dialog
		Audio123697.clearPendingTask(activity);
		// The pending lookup is cleared; title and description are set afterwards, before the
		// dialog is prepared.
		Audio123697.clearPendingItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// Only title and description are known here; the other fields are empty strings.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio123697.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
