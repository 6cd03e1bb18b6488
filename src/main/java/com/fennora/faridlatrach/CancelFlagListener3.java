/*
 * Dialog cancel listener that clears Audio123705's showingTrackInfo, so the track-info dialog is
 * no longer marked as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelFlagListener3 implements DialogInterface.OnCancelListener {
    final Audio123705 activity;

    CancelFlagListener3(Audio123705 audio123705) {
        this.activity = audio123705;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
