package com.fennora.faridlatrach;

/** Fires when the user dismisses the track-info dialog with OK. */
final class DialogOkFlagListener implements
		android.content.DialogInterface.OnClickListener {

	/** Owning activity; exposes the showingTrackInfo flag. */
	final Audio123696 activity;

	DialogOkFlagListener(final Audio123696 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(
			final android.content.DialogInterface dialog, final int which) {
		// The button index is ignored; any button wired to this listener clears the flag.
		activity.showingTrackInfo = false;
	}

}
