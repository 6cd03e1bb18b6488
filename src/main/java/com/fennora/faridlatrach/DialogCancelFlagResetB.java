/*
 * Cancel listener for Audio123842 that resets showingTrackInfo to false whenever the dialog is
 * cancelled, whatever the dialog instance.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelFlagResetB implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
            audio.showingTrackInfo = false;
    }

    final Audio123842 audio;

    DialogCancelFlagResetB(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
