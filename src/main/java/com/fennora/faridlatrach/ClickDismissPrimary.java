/*
 * Dialog button listener that clears showingTrackInfo on the Audio123721, whichever button was
 * pressed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickDismissPrimary implements DialogInterface.OnClickListener {
	final Audio123721 audio;
	
	ClickDismissPrimary(Audio123721 audio){
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
