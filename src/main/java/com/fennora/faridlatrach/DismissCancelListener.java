/*
 * Clears Audio123803's showingTrackInfo flag whenever the dialog this listener is attached to gets
 * cancelled.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

	final Audio123803 audio;
	
	DismissCancelListener(Audio123803 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
