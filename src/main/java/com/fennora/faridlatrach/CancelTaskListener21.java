/*
 * When a dialog is cancelled, stops the Audio123729's pendingTask with interruption allowed,
 * clears gettingItem and pendingTask, and removes dialog 3. With no pending task it does nothing,
 * so a repeated cancel is harmless.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener21 implements DialogInterface.OnCancelListener {

    final Audio123729 audio;

    CancelTaskListener21(Audio123729 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            this.audio.gettingItem = null;
            this.audio.pendingTask = null;
            this.audio.removeDialog(3);
        }
    }
}
