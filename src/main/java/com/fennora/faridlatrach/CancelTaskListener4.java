/*
 * On dialog cancel it interrupts any running trackInfoTask, drops trackInfoItem and the task
 * reference, and removes dialog 3; with no task set it does nothing at all.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    final Audio123826 activity;

    CancelTaskListener4(Audio123826 audio123826) {
        this.activity = audio123826;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
