/*
 * When the dialog is cancelled, stops a running metadata task with interruption, drops its pending
 * track item, clears the task and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123820CancelTaskListener implements DialogInterface.OnCancelListener {
    Audio123820CancelTaskListener(Audio123820 parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null task means nothing is pending, so the cancel leaves all parent state alone.
        if (this.parent.metadataTask != null) {
            this.parent.metadataTask.cancel(true);
            this.parent.pendingTrackItem = null;
            this.parent.metadataTask = null;
            this.parent.removeDialog(3);
        }
    }

    final Audio123820 parent;
}
