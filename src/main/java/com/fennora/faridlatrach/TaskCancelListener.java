package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Dialog cancel listener for the track info task dialog.
 * Cancels the pending task, resets the track info and removes the dialog.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio123832 audio;

    TaskCancelListener(Audio123832 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Without a pending loader nothing is reset, and dialog 3 is not removed by this listener.
        if (audio.pendingLoader != null) {
            audio.pendingLoader.cancel(true);
            audio.pendingItem = null;
            audio.pendingLoader = null;
            audio.removeDialog(3);
        }
    }
}
