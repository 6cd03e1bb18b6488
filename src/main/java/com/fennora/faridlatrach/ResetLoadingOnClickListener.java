/*
 * Click listener that clears showingTrackInfo on any dialog button. The which argument is ignored,
 * so every button behaves the same.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetLoadingOnClickListener implements DialogInterface.OnClickListener {
    final Audio123718 audio;

    ResetLoadingOnClickListener(Audio123718 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
