package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener706 implements DialogInterface.OnCancelListener {
    final Audio123706 activity;

    CancelTaskListener706(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancelling does nothing.
        if (this.activity.infoTask != null) {
            // cancel(true) allows the running task to be interrupted. The pending item and task
            // are then cleared and dialog 3 removed.
            this.activity.infoTask.cancel(true);
            this.activity.trackInfoItem = null;
            this.activity.infoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
