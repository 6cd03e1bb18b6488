package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Resets the activity's showingTrackInfo flag to false when any button on the dialog this listener
 * is attached to is clicked.
 */
final class ServiceDialogClickListener implements DialogInterface.OnClickListener {
    final Audio123845 activity;

    ServiceDialogClickListener(Audio123845 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
