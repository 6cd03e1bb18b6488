package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancels the track info task of Audio123714 with its progress dialog.
 */
final class CancelTaskListener25 implements DialogInterface.OnCancelListener {

    final Audio123714 audio;

    CancelTaskListener25(final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Cancel the track info task.
        if (audio.infoTask != null) {
            // cancel(true) allows the running task to be interrupted. With no task, nothing is
            // undone and dialog 3 stays open.
            audio.infoTask.cancel(true);

            audio.pendingItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }
}
