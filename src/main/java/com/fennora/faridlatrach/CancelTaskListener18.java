/*
 * When its dialog is cancelled, this cancels any pending task with interruption, clears the
 * pending item and task, and removes dialog 3. With no pending task, it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener18 implements DialogInterface.OnCancelListener {
    final Audio123715 activity;


    CancelTaskListener18(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.mPendingTask != null) {
            activity.mPendingTask.cancel(true);
            activity.mPendingItem = null;
            activity.mPendingTask = null;
            activity.removeDialog(3);
        }
    }
}
