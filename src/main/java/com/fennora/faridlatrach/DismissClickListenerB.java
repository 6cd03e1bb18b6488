/*
 * Clears Audio123804's showingTrackInfo flag when any dialog button is clicked; which button it
 * was is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissClickListenerB implements DialogInterface.OnClickListener {

	final Audio123804 audio;
	
	DismissClickListenerB(Audio123804 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
