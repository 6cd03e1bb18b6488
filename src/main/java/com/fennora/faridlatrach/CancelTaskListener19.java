/*
 * Cancelling the dialog interrupts Audio123723's pending task, clears the pending item and task,
 * and removes dialog 3. If no task is pending, nothing happens.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener19 implements android.content.DialogInterface.OnCancelListener {
    CancelTaskListener19(Audio123723 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingTask != null) {
            // cancel(true) lets the task's thread be interrupted; the references are cleared
            // afterwards.
            audio.pendingTask.cancel(true);
            audio.pendingItem = null;
            audio.pendingTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio123723 audio;
}
