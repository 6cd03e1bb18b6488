package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * The OK button of Audio122632's track info dialog: the dialog is no longer shown.
 */
final class Audio122632OkListener implements DialogInterface.OnClickListener {
    final Audio122632 activity;

    Audio122632OkListener(Audio122632 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
