package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Audio123712 when its dialog is cancelled.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio123712 audio;

    TrackInfoCancelListener2(final Audio123712 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Cancel and OK both clear this flag, so either way out leaves it false.
        audio.showingTrackInfo = false;
    }
}
