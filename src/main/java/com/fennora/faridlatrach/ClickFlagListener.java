package com.fennora.faridlatrach;

import android.content.DialogInterface;

// Clears the "info dialog showing" flag when a dialog button is clicked.
final class ClickFlagListener implements DialogInterface.OnClickListener {
	final Audio123822 audio;

	ClickFlagListener(Audio123822 audio) {
		this.audio = audio;
	}

	/**
	 * Any button clears the flag; the button index is ignored.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		audio.showingTrackInfo = false;
	}
}
