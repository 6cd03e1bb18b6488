/*
 * Clears the Audio122338 activity's showingTrackInfo flag when the dialog is cancelled, such as
 * with the back key.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    ResetFlagOnCancel(Audio122338 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Audio122338 activity;
}
