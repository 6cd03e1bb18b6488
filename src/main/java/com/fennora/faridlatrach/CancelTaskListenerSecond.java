/*
 * Handles dialog cancellation for the Audio123834 screen. A running info task is cancelled with
 * interruption, the pending item and task are cleared, and dialog 3 is removed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListenerSecond implements DialogInterface.OnCancelListener {
    final Audio123834 audio;

    CancelTaskListenerSecond(Audio123834 activity) {
        audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.pendingTrackInfoItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }
}
