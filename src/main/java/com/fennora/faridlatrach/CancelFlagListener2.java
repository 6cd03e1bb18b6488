package com.fennora.faridlatrach;

/** Clears {@code showingTrackInfo} when the info dialog is cancelled. */
final class CancelFlagListener2 implements
		android.content.DialogInterface.OnCancelListener {

	/** Owning activity. */
	final Audio123697 activity;

	CancelFlagListener2(final Audio123697 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(
			final android.content.DialogInterface dialog) {
		// Back-press or outside-touch cancels bypass button listeners, so the flag is cleared here
		// too.
		activity.showingTrackInfo = false;
	}

}
