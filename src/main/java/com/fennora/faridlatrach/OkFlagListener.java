package com.fennora.faridlatrach;

/** Clears {@code showingTrackInfo} once the info dialog is OK-dismissed. */
final class OkFlagListener implements
		android.content.DialogInterface.OnClickListener {

	/** Owning activity. */
	final Audio123697 activity;

	OkFlagListener(final Audio123697 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(
			final android.content.DialogInterface dialog, final int which) {
		// The button index is ignored; any button wired to this listener clears the flag.
		activity.showingTrackInfo = false;
	}

}
