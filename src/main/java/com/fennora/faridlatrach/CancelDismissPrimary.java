/*
 * Dialog cancel listener that clears showingTrackInfo on the Audio123721, the same reset a button
 * click does.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDismissPrimary implements DialogInterface.OnCancelListener {
	final Audio123721 audio;
	
	CancelDismissPrimary(Audio123721 audio){
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
