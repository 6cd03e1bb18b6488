package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancelling Audio123703's track info dialog (back): the dialog is no longer showing.
 */
final class CancelClickListener
    implements DialogInterface.OnCancelListener {
    final Audio123703 activity;

    CancelClickListener(Audio123703 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
