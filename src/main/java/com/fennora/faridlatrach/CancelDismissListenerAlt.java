/*
 * When the dialog it is attached to is cancelled, Audio123724's showingTrackInfo flag is cleared.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDismissListenerAlt implements android.content.DialogInterface.OnCancelListener {
    CancelDismissListenerAlt(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    final Audio123724 audio;
}
