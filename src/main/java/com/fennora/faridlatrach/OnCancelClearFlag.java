/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled, undoing the flag set
 * just before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class OnCancelClearFlag implements DialogInterface.OnCancelListener {
    final Audio123847 activity;

    OnCancelClearFlag(Audio123847 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
