package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancelling Audio123703's "getting track info" dialog (3) stops the running lookup and clears it.
 */
final class Audio123703ProgressCancelListener
    implements DialogInterface.OnCancelListener {
    final Audio123703 activity;

    Audio123703ProgressCancelListener(Audio123703 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingItem = null;
            activity.pendingTask = null;
            activity.removeDialog(3);
        }
    }
}
