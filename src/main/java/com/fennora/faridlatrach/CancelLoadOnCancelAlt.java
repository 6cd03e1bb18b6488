/*
 * When the loading dialog is cancelled, this cancels the running metadata task with interruption,
 * clears pendingTrackItem and metadataTask, and removes dialog 3. If no task exists, it does
 * nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelLoadOnCancelAlt implements DialogInterface.OnCancelListener {

    final Audio123818 activity;

    CancelLoadOnCancelAlt(Audio123818 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.pendingTrackItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }
}
