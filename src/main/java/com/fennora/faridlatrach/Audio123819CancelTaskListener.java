package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancelling interrupts metadataTask and closes dialog 3. With no task, nothing happens, and
 * dialog 3 is not removed either.
 */
final class Audio123819CancelTaskListener implements DialogInterface.OnCancelListener {
    Audio123819CancelTaskListener(Audio123819 parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.parent.metadataTask != null) {
            this.parent.metadataTask.cancel(true);
            Audio123819.access$5300(this.parent);
            Audio123819.access$5000(this.parent);
            this.parent.removeDialog(3);
        }
    }

    final Audio123819 parent;
}
