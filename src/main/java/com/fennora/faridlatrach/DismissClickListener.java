/*
 * Clears Audio123803's showingTrackInfo flag when any dialog button is clicked; which button it
 * was is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final Audio123803 audio;
	
	DismissClickListener(Audio123803 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
