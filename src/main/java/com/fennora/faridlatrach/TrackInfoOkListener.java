package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Audio123712 when its dialog is closed.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio123712 audio;

    TrackInfoOkListener(final Audio123712 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which)
    {
        // The which argument is ignored, so every button clears the flag the same way.
        audio.showingTrackInfo = false;
    }
}
