/*
 * Clears showingTrackInfo when a dialog button it is set on is clicked, whichever button was
 * pressed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadDismissListener implements DialogInterface.OnClickListener {
    final Audio123833 audio;

    LoadDismissListener(Audio123833 activity) {
        audio = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
