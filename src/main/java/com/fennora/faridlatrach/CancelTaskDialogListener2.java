/*
 * When dialog 3 is cancelled while an info task exists, the task is cancelled with interruption,
 * the pending item and task are cleared, and the dialog is removed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {
final Audio123708 activity;

CancelTaskDialogListener2(Audio123708 audio) {
	activity = audio;
}

public final void onCancel(DialogInterface dialoginterface)
{
    if (activity.infoTask != null)
    {
        activity.infoTask.cancel(true);
        Audio123708.clearPendingItem(activity);
        Audio123708.clearInfoTask(activity);
        activity.removeDialog(3);
    }
}
}
