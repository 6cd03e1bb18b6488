/*
 * Cancels the activity's running info task when the dialog is cancelled, allowing interruption,
 * then clears the pending item and task reference and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123709CancelTaskDialogListener implements DialogInterface.OnCancelListener {
final Audio123709 activity;

Audio123709CancelTaskDialogListener(Audio123709 audio) {
	activity = audio;
}

public final void onCancel(DialogInterface dialoginterface)
{
    if (activity.infoTask != null)
    {
        activity.infoTask.cancel(true);
        Audio123709.clearPendingItem(activity);
        Audio123709.clearInfoTask(activity);
        activity.removeDialog(3);
    }
}
}
