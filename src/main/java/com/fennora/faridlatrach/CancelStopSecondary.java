/*
 * On dialog cancel, a running infoTask is cancelled with interruption, the pending item and task
 * are cleared, and dialog 3 is removed; otherwise nothing happens.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelStopSecondary implements DialogInterface.OnCancelListener {
	final Audio123722 audio;
	
	CancelStopSecondary(Audio123722 audio){
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			audio.pendingItem = null;
			audio.infoTask = null;
			audio.removeDialog(3);
		}
	}
}
