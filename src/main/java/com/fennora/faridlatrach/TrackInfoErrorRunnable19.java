package com.fennora.faridlatrach;

/** Drops the progress dialog and reports that the track info could not be loaded. */
final class TrackInfoErrorRunnable19 implements
		Runnable {

	/** Owning activity the toast is shown from. */
	final Audio123697 activity;

	TrackInfoErrorRunnable19(final Audio123697 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3); // Progress dialog
		// No info dialog follows and showingTrackInfo is untouched; a long toast is the only
		// report.
		android.widget.Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				android.widget.Toast.LENGTH_LONG).show();
	}

}
