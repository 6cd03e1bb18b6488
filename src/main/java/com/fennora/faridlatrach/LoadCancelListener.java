/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled,
 * changing nothing else.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio123833 audio;

    LoadCancelListener(Audio123833 activity) {
        audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
