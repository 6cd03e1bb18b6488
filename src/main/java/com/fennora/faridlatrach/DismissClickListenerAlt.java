/*
 * Pressing any button of the dialog clears Audio123724's showingTrackInfo flag; which button was
 * pressed is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements android.content.DialogInterface.OnClickListener {
    DismissClickListenerAlt(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio123724 audio;
}
