/*
 * Cancel listener that clears Audio123698's showingTrackInfo, so the track-info dialog no longer
 * counts as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener {

    final Audio123698 activity;

    LoadCancelListener4(Audio123698 audio) {
        activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }
}
