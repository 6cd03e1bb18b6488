/*
 * On cancel of its dialog, stops a running info task, then clears the pending item, the task
 * reference and dialog 3; with no task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener
{
    final  Audio123835 activity;

     LoadCancelListener2(Audio123835 outer)
    {
        activity = outer;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            Audio123835.clearPendingItem(activity);
            Audio123835.clearInfoTask(activity);
            activity.removeDialog(3);
        }
		
	}
}
