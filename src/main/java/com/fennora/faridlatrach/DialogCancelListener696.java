/*
 * Cancelling the dialog this listens on resets the activity's showingTrackInfo flag to false;
 * nothing else changes.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener696 implements DialogInterface.OnCancelListener {
    final Audio123696 activity;

    DialogCancelListener696(final Audio123696 a) {
        this.activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
