/*
 * When the dialog is cancelled, it cancels the running info task with interruption, forgets both
 * the task and the pending item, and removes dialog 3; if no task is running, it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Handles cancel action for track info fetch task.
 */
final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
    final Audio123829 audio;

    CancelTaskListener6(Audio123829 audio) {
        this.audio = audio;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			audio.pendingInfoItem = null;
			audio.infoTask = null;
			audio.removeDialog(3);
		}
	}
}
