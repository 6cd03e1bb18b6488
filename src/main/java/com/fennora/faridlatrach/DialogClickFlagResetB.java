/*
 * Click listener for Audio123842 that resets showingTrackInfo to false on any button press,
 * ignoring which button was used.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickFlagResetB implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        audio.showingTrackInfo = false;
    }

    final Audio123842 audio;

    DialogClickFlagResetB(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
