/*
 * Click listener for a dialog of an Audio123730. A click on any button, whatever the value of i,
 * sets the activity's showingTrackInfo to false.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickResetListenerAlt implements DialogInterface.OnClickListener {

    final Audio123730 audio;

    ClickResetListenerAlt(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
