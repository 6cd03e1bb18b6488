/*
 * Clears this activity's showingTrackInfo flag when its dialog is cancelled, undoing the flag set
 * just before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class OnCancelClearFlagAlt implements DialogInterface.OnCancelListener {
    final Audio123848 activity;

    OnCancelClearFlagAlt(Audio123848 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
