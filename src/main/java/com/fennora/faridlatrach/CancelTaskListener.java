/*
 * When its dialog is cancelled, this cancels the running info task with interruption, clears
 * pendingItem and infoTask and removes dialog 3. Nothing happens when no task is set.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

	final Audio123803 audio;
	
	CancelTaskListener(Audio123803 audio) {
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
