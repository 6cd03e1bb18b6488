/*
 * When the dialog it is attached to is cancelled, cancels any running metadata task, interrupting
 * it, and clears the pending item, the task and dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener
{
    final Audio123846 activity;
    
    TaskCancelListener2(Audio123846 a)
    {
        activity = a;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task running, cancel does nothing, and dialog 3 is not removed here.
        if (activity.metadataTask != null)
        {
            activity.metadataTask.cancel(true);
            activity.pendingItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }
}
