/*
 * Pressing any button of the dialog clears Audio123723's showingTrackInfo flag; which button was
 * pressed is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissClickListener5 implements android.content.DialogInterface.OnClickListener {
    DismissClickListener5(Audio123723 activity) {
        this.audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio123723 audio;
}
