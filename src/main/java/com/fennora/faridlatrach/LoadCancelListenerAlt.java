/*
 * Cancel listener that clears Audio123699's trackInfoShowing, so the track-info dialog no longer
 * counts as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {

    final Audio123699 activity;

    LoadCancelListenerAlt(Audio123699 audio) {
        activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.trackInfoShowing = false;
    }
}
