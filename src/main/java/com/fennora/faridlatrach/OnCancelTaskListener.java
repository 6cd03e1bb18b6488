/*
 * Cancelling its dialog stops a running track info fetch. The task is cancelled with interruption,
 * the pending item and task are cleared, and dialog 3 is removed. When no task exists, nothing
 * happens.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class OnCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio123847 activity;

    OnCancelTaskListener(Audio123847 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio123847.clearPendingTrackInfoItem(this.activity);
            Audio123847.clearTrackInfoTask(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
