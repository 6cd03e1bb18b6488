/*
 * When the dialog is cancelled, it stops the running track info task with interruption, clears the
 * pending item and the task reference, and removes dialog 3. With no task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio123844 activity;

    LoadCancelListener3(Audio123844 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.pendingItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
