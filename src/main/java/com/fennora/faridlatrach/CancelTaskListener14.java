/*
 * Cancelling the progress dialog cancels the running info loader, drops the pending item and
 * loader reference and removes dialog 3; with no loader set, the cancel changes nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener14 implements DialogInterface.OnCancelListener {
    final Audio123695 activity;

    CancelTaskListener14(final Audio123695 a) {
        this.activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.infoLoader != null) {
            this.activity.infoLoader.cancel(true);
            Audio123695.clearPendingItem(this.activity);
            Audio123695.clearInfoLoader(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
