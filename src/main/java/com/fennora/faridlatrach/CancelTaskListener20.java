/*
 * When the dialog is cancelled while a track-info task is pending, this cancels that task with
 * interruption allowed, clears the item being fetched and the task reference, and removes dialog
 * 3. With no task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener20 implements DialogInterface.OnCancelListener {
    final Audio123727 activity;

    CancelTaskListener20(Audio123727 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.gettingItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
