/*
 * When the loading dialog is cancelled, this stops the running metadata task with interruption,
 * drops the pending item and the task, and removes dialog 3. If no task is running, it does
 * nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {

    final Audio123817 activity;

    CancelLoadOnCancel(Audio123817 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.trackInfoItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }
}
