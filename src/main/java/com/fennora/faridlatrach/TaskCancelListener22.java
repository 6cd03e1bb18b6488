/*
 * When its dialog is cancelled, cancels Audio123711's running info task with interruption allowed,
 * clears the task and its item, and removes dialog 3. If no task is running, nothing happens.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class TaskCancelListener22 implements DialogInterface.OnCancelListener {

    final Audio123711 activity;

    TaskCancelListener22(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
