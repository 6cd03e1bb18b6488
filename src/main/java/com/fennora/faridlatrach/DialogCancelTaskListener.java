/*
 * When the dialog is cancelled, stops the activity's info task if there is one. It then clears the
 * task and the pending item through Audio123836 helpers and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelTaskListener
implements android.content.DialogInterface.OnCancelListener
{
    final Audio123836 activity;
    
    DialogCancelTaskListener(Audio123836 audio)
    {
        activity = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no info task set, cancelling does nothing further.
        if(activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            Audio123836.clearInfoTask(activity);
            Audio123836.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
