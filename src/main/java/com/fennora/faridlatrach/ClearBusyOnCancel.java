/*
 * Cancelling the dialog clears the activity's showingTrackInfo, so the track info is no longer
 * treated as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClearBusyOnCancel implements DialogInterface.OnCancelListener {

    final Audio123817 activity;

    ClearBusyOnCancel(Audio123817 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
