/*
 * When its dialog is cancelled, cancels Audio123710's pending task with interruption allowed,
 * clears the task and its item, and removes dialog 3. Nothing is done when no task is pending.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class TaskCancelListener4 implements DialogInterface.OnCancelListener {

    final Audio123710 activity;

    TaskCancelListener4(Audio123710 audio123710) {
        this.activity = audio123710;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            this.activity.pendingTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
