package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * The OK button of Audio123703's track info dialog: the dialog is no longer showing.
 */
final class OkClickListener
    implements DialogInterface.OnClickListener {
    final Audio123703 activity;

    OkClickListener(Audio123703 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
