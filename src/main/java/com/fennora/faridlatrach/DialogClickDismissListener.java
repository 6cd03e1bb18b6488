package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Dialog click listener that resets the {@code showingTrackInfo} flag
 * to false when a dialog button is clicked.
 */
final class DialogClickDismissListener implements DialogInterface.OnClickListener {
    final Audio123832 audio;

    DialogClickDismissListener(Audio123832 activity) {
        this.audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any button, whatever its which value, clears the flag. Cancel is handled by
        // DialogCancelDismissListener.
        audio.showingTrackInfo = false;
    }
}
