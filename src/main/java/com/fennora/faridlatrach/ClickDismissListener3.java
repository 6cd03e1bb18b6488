/*
 * Clears showingTrackInfo when a dialog button is pressed. The which argument is ignored, so every
 * button has the same effect.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickDismissListener3 implements DialogInterface.OnClickListener {
    final Audio123843 audio;

    ClickDismissListener3(Audio123843 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
