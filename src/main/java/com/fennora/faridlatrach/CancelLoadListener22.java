package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Audio123714 when its dialog is cancelled.
 */
final class CancelLoadListener22 implements DialogInterface.OnCancelListener {
    final Audio123714 audio;

    CancelLoadListener22(final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Cancel and the button both clear this flag, so every way out leaves it false.
        audio.showingTrackInfo = false;
    }
}
