/*
 * Cancelling a dialog it is attached to clears showingTrackInfo on Audio123717, the flag the
 * track-info callbacks set before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener25 implements android.content.DialogInterface.OnCancelListener {
    final Audio123717 audio;

    DialogCancelListener25(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
