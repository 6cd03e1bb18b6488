/*
 * Cancelling the dialog resets the activity's showingTrackInfo flag to false, so the track info is
 * no longer marked as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClearBusyOnCancelAlt implements DialogInterface.OnCancelListener {

    final Audio123818 activity;

    ClearBusyOnCancelAlt(Audio123818 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
