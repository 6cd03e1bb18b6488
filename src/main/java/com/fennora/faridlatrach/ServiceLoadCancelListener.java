package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ServiceLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio123845 activity;

    ServiceLoadCancelListener(Audio123845 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task exists. Otherwise it cancels the task with interruption, drops
        // the pending item and the task, and closes dialog 3.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio123845.clearPendingTrackInfoItem(this.activity);
            Audio123845.clearTrackInfoTask(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
