/*
 * Cancel listener that stops a running track-info task, then clears its pending item and task
 * reference and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelLoadingOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio123718 audio;

    CancelLoadingOnCancelListener(Audio123718 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no running task, nothing is cleared and removeDialog is not called.
        if (this.audio.currentTask != null) {
            this.audio.currentTask.cancel(true);
            this.audio.pendingItem = null;
            this.audio.currentTask = null;
            this.audio.removeDialog(3);
        }
    }
}
