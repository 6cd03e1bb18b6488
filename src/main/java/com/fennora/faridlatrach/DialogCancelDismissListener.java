package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that resets the {@code showingTrackInfo} flag
 * to false when the dialog is cancelled.
 */
final class DialogCancelDismissListener implements DialogInterface.OnCancelListener {
    final Audio123832 audio;

    DialogCancelDismissListener(Audio123832 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling by back key or an outside touch fires no OnClickListener, so the flag is
        // cleared here for that path.
        audio.showingTrackInfo = false;
    }
}
