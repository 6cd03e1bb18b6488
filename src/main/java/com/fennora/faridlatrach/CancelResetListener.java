/*
 * Cancel listener for a dialog of an Audio123729. Cancelling the dialog, for example with the back
 * key, sets the activity's showingTrackInfo flag to false.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {

    final Audio123729 audio;

    CancelResetListener(Audio123729 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
