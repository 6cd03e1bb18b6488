/*
 * Cancelling the dialog interrupts Audio123724's infoTask, clears it and the pending item, and
 * removes dialog 3. If no task is running, nothing happens.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements android.content.DialogInterface.OnCancelListener {
    CancelTaskListenerAlt(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.pendingItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio123724 audio;
}
