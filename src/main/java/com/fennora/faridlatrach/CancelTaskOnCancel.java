/*
 * When the dialog is cancelled, interrupts the running info task, clears the pending item and task
 * reference, and removes dialog 3; with no task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    CancelTaskOnCancel(Audio122338 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio122338.clearPendingItem(activity);
            Audio122338.clearInfoTask(activity);
            activity.removeDialog('\003');
        }
    }

    final Audio122338 activity;
}
