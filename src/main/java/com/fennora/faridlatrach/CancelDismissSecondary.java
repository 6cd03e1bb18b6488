/*
 * Dialog cancel listener that clears showingTrackInfo on the Audio123722, the same reset a button
 * click does.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDismissSecondary implements DialogInterface.OnCancelListener {
	final Audio123722 audio;
	
	CancelDismissSecondary(Audio123722 audio){
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
