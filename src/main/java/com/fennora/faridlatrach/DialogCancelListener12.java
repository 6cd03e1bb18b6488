/*
 * Clears Audio123711's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the activity no longer counts that dialog as open.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener12 implements DialogInterface.OnCancelListener {

    final Audio123711 activity;

    DialogCancelListener12(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
