/*
 * Cancel listener for a dialog of an Audio123730. When the dialog is cancelled, for example with
 * the back key, the activity's showingTrackInfo becomes false.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelResetListenerAlt implements DialogInterface.OnCancelListener {

    final Audio123730 audio;

    CancelResetListenerAlt(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
