/*
 * Dialog button listener that clears showingTrackInfo on the Audio123722, whichever button was
 * pressed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickDismissSecondary implements DialogInterface.OnClickListener {
	final Audio123722 audio;
	
	ClickDismissSecondary(Audio123722 audio){
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
