/*
 * Clears showingTrackInfo on any dialog button click; which button was pressed, given by id, makes
 * no difference.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener15 implements DialogInterface.OnClickListener {
    final Audio123727 activity;

    DialogClickListener15(Audio123727 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
    }
}
