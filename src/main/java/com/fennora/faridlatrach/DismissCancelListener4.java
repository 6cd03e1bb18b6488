/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example with the
 * back key, matching the reset done on a button click.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Handles cancel action for track info dialog.
 */
final class DismissCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio123829 audio;

    DismissCancelListener4(Audio123829 audio) {
        this.audio = audio;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
