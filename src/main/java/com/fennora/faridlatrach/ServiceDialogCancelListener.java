package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Resets the activity's showingTrackInfo flag to false when the dialog this listener is attached
 * to gets cancelled.
 */
final class ServiceDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio123845 activity;

    ServiceDialogCancelListener(Audio123845 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
