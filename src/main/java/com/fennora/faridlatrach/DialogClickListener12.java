/*
 * Clears Audio123711's showingTrackInfo flag on a click of any button, whatever index i is, in the
 * dialog it is attached to.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener12 implements DialogInterface.OnClickListener {

    final Audio123711 activity;

    DialogClickListener12(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
