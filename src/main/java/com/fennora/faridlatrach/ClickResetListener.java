/*
 * Click listener for a dialog of an Audio123729. A click on any button, whatever index i it has,
 * sets the activity's showingTrackInfo flag to false.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {

    final Audio123729 audio;

    ClickResetListener(Audio123729 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
