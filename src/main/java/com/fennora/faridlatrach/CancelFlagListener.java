package com.fennora.faridlatrach;

import android.content.DialogInterface;

// Clears the "info dialog showing" flag when the dialog is cancelled (e.g., back button).
final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Audio123822 audio;

	CancelFlagListener(Audio123822 audio) {
		this.audio = audio;
	}

	/**
	 * Only the flag is cleared; the info fields keep their values after a cancel.
	 */
	public final void onCancel(DialogInterface dialoginterface) {
		audio.showingTrackInfo = false;
	}
}
