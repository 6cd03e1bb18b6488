/*
 * Clears the Audio123834 screen's showingTrackInfo flag when its dialog is cancelled; no other
 * state is touched.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadCancelListenerSecond implements DialogInterface.OnCancelListener {
    final Audio123834 audio;

    LoadCancelListenerSecond(Audio123834 activity) {
        audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
