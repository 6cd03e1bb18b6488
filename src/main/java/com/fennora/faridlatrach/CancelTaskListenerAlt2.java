/*
 * When a dialog is cancelled, cancels the Audio123730's pendingTask with interruption allowed,
 * clears pendingTrackItem and pendingTask, and removes dialog 3. If no task is pending, nothing
 * happens, so a second cancel does no harm.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListenerAlt2 implements DialogInterface.OnCancelListener {

    final Audio123730 audio;

    CancelTaskListenerAlt2(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            this.audio.pendingTrackItem = null;
            this.audio.pendingTask = null;
            this.audio.removeDialog(3);
        }
    }
}
