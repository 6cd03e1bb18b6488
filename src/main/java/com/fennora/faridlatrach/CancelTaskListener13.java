/*
 * When the dialog is cancelled, cancels the running metadata fetch with interruption, drops the
 * pending track-info item and the task reference, and removes dialog 3. With no task running, it
 * does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

 final class CancelTaskListener13 implements DialogInterface.OnCancelListener {
    CancelTaskListener13(Audio122033 audio122033) {
        this.activity = audio122033;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.metadataFetchTask != null) {
            this.activity.metadataFetchTask.cancel(true);
            this.activity.pendingTrackInfoItem = null;
            this.activity.metadataFetchTask = null;
            this.activity.removeDialog(3);
        }
    }

    final Audio122033 activity;
}
