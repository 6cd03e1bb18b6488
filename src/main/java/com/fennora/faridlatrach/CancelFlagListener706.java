/*
 * Dialog cancel listener that clears Audio123706's showingTrackInfo, so the track-info dialog no
 * longer counts as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelFlagListener706 implements DialogInterface.OnCancelListener {
    final Audio123706 activity;

    CancelFlagListener706(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
