/*
 * Stops the running track info lookup when its progress dialog is cancelled. It clears the task
 * and pending item, so the activity no longer records a fetch in progress.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancelling Audio122632's "getting track info" dialog cancels the running lookup.
 */
final class Audio122632ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio122632 activity;

    Audio122632ProgressCancelListener(Audio122632 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel with no lookup running leaves everything as it is.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
