/*
 * Cancelling the dialog interrupts Audio122637's pendingTask, drops pendingItem and the task, and
 * removes dialog 3. It does all this only while a task is pending.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2
    implements DialogInterface.OnCancelListener {
	final Audio122637 audioActivity;
	
	CancelTaskOnCancelListener2(Audio122637 audioactivity) {
		audioActivity = audioactivity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (audioActivity.pendingTask != null) {
			audioActivity.pendingTask.cancel(true);
			audioActivity.pendingItem = null;
			audioActivity.pendingTask = null;
			audioActivity.removeDialog(3);
		}
	}
}
