/*
 * Clears showingTrackInfo when the dialog is cancelled, which has the same effect as the click
 * listener for that dialog.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener15 implements DialogInterface.OnCancelListener {
    final Audio123727 activity;

    DialogCancelListener15(Audio123727 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
