/*
 * Cancel listener that only clears the audio screen's showingTrackInfo flag when the dialog is
 * cancelled.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetLoadingOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio123718 audio;

    ResetLoadingOnCancelListener(Audio123718 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
