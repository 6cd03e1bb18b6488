/*
 * When the dialog is cancelled, cancels the activity's running metadata task with interruption,
 * clears its pending item and task reference, and removes dialog 3 ('\003' widens to int 3); with
 * no task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskAndRemoveDialog implements DialogInterface.OnCancelListener {
    CancelTaskAndRemoveDialog(Audio122341 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.currentMetadataTask != null) {
            activity.currentMetadataTask.cancel(true);
            Audio122341.clearPendingItem(activity);
            Audio122341.clearInfoTask(activity);
            activity.removeDialog('\003');
        }
    }

    final Audio122341 activity;
}
