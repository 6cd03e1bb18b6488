/*
 * Handles cancellation of Audio123850's dialog. If a metadata task is running, it is cancelled
 * with interruption, its pending item and reference are cleared, and dialog 3 is removed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener11
    implements DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task, nothing happens and dialog 3 is not removed.
        if(activity.metadataTask != null)
        {
            activity.metadataTask.cancel(true);
            activity.pendingItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }

    CancelTaskListener11(Audio123850 audioplayeractivity)
    {
        activity = audioplayeractivity;
    }

    final Audio123850 activity;
}
