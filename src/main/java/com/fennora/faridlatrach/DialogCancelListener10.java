/*
 * Cancelling the dialog this listens on resets the activity's showingTrackInfo flag to false;
 * nothing else changes.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener10 implements DialogInterface.OnCancelListener {
    final Audio123695 activity;

    DialogCancelListener10(final Audio123695 a) {
        this.activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
