/*
 * When the track-info progress dialog is cancelled, this stops the running info task, forgets the
 * pending item and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio123843 audio;

    CancelDialogListener(Audio123843 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // If no task is running, nothing is changed; cancel(true) lets the task's thread be
        // interrupted.
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.pendingItem = null;
            this.audio.infoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
