package com.fennora.faridlatrach;

import android.content.DialogInterface;

// Clears the "info dialog showing" flag when a dialog button is clicked.
final class AltClickFlagListener implements DialogInterface.OnClickListener {
	final Audio123824 audio;

	AltClickFlagListener(Audio123824 audio) {
		this.audio = audio;
	}

	/**
	 * Any button clears the flag, whichever index was clicked.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		audio.showingTrackInfo = false;
	}
}
