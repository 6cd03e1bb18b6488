package com.fennora.faridlatrach;

/**
 * Posted once a track loads successfully: drops the progress dialog, applies
 * the track metadata and shows the info dialog.
 */
final class ShowTrackRunnableAlt2 implements Runnable {

	/** Owning activity the runnable posts back to. */
	final Audio123698 activity;
	/** The track whose metadata is being presented. */
	final AudioItem item;
	/** The loaded track metadata. */
	final com.fennora.faridlatrach.LoadedTrack result;

	ShowTrackRunnableAlt2(final Audio123698 activity,
			final AudioItem item,
			final com.fennora.faridlatrach.LoadedTrack result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		activity.removeDialog(3); // Progress dialog
		// Fields are applied before the dialog is prepared, so dialog 2 shows this track's data.
		activity.setTrackInfo(item, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// The item's uri is compared with the last bad status page only after the dialog is up.
		activity.hasNewHtml(item.getUri());
	}

}
