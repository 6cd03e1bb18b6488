/*
 * On dialog cancel, a running task is cancelled with interruption, the pending item and task are
 * forgotten, and dialog 3 is removed; with no task nothing happens.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelStopPrimary implements DialogInterface.OnCancelListener {
	final Audio123721 audio;
	
	CancelStopPrimary(Audio123721 audio){
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.currentTask != null) {
			audio.currentTask.cancel(true);
			audio.pendingTrackInfoItem = null;
			audio.currentTask = null;
			audio.removeDialog(3);
		}
	}
}
