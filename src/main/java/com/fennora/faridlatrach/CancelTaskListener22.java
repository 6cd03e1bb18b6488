/*
 * On dialog cancel it stops a running info task with interruption, clears the pending item and the
 * task reference, and removes dialog 3; with no task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener22 implements DialogInterface.OnCancelListener {
    final Audio123827 activity;

    CancelTaskListener22(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.pendingItem = null;
            this.activity.infoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
