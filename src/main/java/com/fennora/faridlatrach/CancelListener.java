/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, for example with the back
 * button.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio123843 audio;

    CancelListener(Audio123843 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling does not run the button listener, so the flag must be cleared here as well.
        this.audio.showingTrackInfo = false;
    }
}
