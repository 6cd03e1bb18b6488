/*
 * Cancels the running track-info task when the dialog is cancelled. It interrupts the task, clears
 * the pending item and task reference, and removes dialog 3. With no task running it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener8 implements DialogInterface.OnCancelListener {
    final Audio123833 audio;

    CancelTaskListener8(Audio123833 activity) {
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
