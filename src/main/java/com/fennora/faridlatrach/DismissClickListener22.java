package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Audio123714 when its dialog is closed.
 */
final class DismissClickListener22 implements DialogInterface.OnClickListener {
    final Audio123714 audio;

    DismissClickListener22(final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // The which argument is ignored, so every button clears the flag alike.
        audio.showingTrackInfo = false;
    }
}
