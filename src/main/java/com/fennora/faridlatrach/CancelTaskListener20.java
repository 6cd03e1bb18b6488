package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener20 implements DialogInterface.OnCancelListener {
    final Audio123727 activity;

    CancelTaskListener20(Audio123727 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancels the info task with interrupt, then clears fields and removes dialog 3. Without a
        // task, nothing happens.
        if(activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio123727.resetTrackInfoScroll(activity);
            Audio123727.clearTrackInfoFields(activity);
            activity.removeDialog(3);
        }
    }
}
