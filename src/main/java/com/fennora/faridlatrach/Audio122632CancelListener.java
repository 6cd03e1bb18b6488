package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancelling Audio122632's track info dialog: the dialog is no longer shown.
 */
final class Audio122632CancelListener implements DialogInterface.OnCancelListener {
    final Audio122632 activity;

    Audio122632CancelListener(Audio122632 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
