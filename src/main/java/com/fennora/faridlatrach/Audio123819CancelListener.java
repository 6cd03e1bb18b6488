/*
 * Clears parent.showingTrackInfo when the dialog is cancelled, so the parent no longer counts the
 * track info dialog as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123819CancelListener implements DialogInterface.OnCancelListener {
    Audio123819CancelListener(Audio123819 parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.parent.showingTrackInfo = false;
    }

    final Audio123819 parent;
}
