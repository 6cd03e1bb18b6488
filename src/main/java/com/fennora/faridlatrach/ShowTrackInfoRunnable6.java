package com.fennora.faridlatrach;

/** Drops the progress dialog and shows the info dialog with title and URL only. */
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
		Audio123697.clearTrackInfoFields(activity);
		// This refresh sees the cleared fields; title and URL are set afterwards, before the
		// dialog is prepared.
		Audio123697.refreshTrackInfoViews(activity);
		activity.trackInfoTitle = item.getTitle();
		// Only title and URL are known here; the other fields are empty strings.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		Audio123697.prepareTrackInfoDialog(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
