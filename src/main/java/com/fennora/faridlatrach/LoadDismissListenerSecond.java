/*
 * Clears the Audio123834 screen's showingTrackInfo flag on any dialog button click, regardless of
 * which button was pressed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadDismissListenerSecond implements DialogInterface.OnClickListener {
    final Audio123834 audio;

    LoadDismissListenerSecond(Audio123834 activity) {
        audio = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
