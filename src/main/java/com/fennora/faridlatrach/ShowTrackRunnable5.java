package com.fennora.faridlatrach;

/**
 * Posted once a track loads successfully: drops the progress dialog, applies
 * the track metadata, shows the info dialog and starts the metadata lookup.
 */
final class ShowTrackRunnable5 implements Runnable {

	/** Owning activity the runnable posts back to. */
	final Audio123697 activity;
	/** The track whose metadata is being presented. */
	final AudioItem item;
	/** The loaded track metadata. */
	final com.fennora.faridlatrach.LoadedTrack result;

	ShowTrackRunnable5(final Audio123697 activity,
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
		Audio123697.applyTrackInfo(activity, item, result);
		Audio123697.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// The item's uri is compared with the last bad status page only after the dialog is up.
		Audio123697.differsFromLastBadHtml(activity,
				item.getUri());
	}

}
