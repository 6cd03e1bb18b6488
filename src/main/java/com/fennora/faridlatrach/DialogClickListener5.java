/*
 * Clears showingTrackInfo on any button click of the dialog it is attached to, whichever button
 * was pressed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Handles click action for track info dialog.
 */
final class DialogClickListener5 implements DialogInterface.OnClickListener {
    final Audio123829 audio;

    DialogClickListener5(Audio123829 audio) {
        this.audio = audio;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
