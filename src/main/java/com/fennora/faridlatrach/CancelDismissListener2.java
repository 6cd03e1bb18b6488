/*
 * When the dialog it is attached to is cancelled, Audio123723's showingTrackInfo flag is cleared.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDismissListener2 implements android.content.DialogInterface.OnCancelListener {
    CancelDismissListener2(Audio123723 activity) {
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    final Audio123723 audio;
}
