/*
 * Handles cancellation of Audio123851's dialog. If a track info task is running, it is cancelled
 * with interruption, trackInfoItem and the task reference are cleared, and dialog 3 is removed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener24
    implements DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task, nothing happens and dialog 3 is not removed.
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }

    CancelTaskListener24(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final Audio123851 activity;
}
