package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener18 implements DialogInterface.OnCancelListener {
    final Audio123715 activity;


    CancelTaskListener18(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing with no pending task; otherwise the task is cancelled with interruption
        // allowed.
        if (activity.mPendingTask != null) {
            activity.mPendingTask.cancel(true);
            Audio123715.cancelInfoTask(activity);
            Audio123715.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
