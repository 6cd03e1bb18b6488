package com.fennora.faridlatrach;

/**
 * Posted once a track loads successfully: drops the progress dialog, applies
 * the track metadata, shows the info dialog and starts the metadata lookup.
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
		Audio123698.applyTrackInfo(activity, item, result);
		Audio123698.prepareTrackInfoDialog(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// The metadata lookup starts only after the dialog is up, keyed by the item's key.
		Audio123698.fetchTrackMetadata(activity,
				item.getKey());
	}

}
