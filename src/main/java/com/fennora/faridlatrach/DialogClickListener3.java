/*
 * Clears showingTrackInfo on any button click of the dialog; the info runnables raise it just
 * before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio123826 activity;

    DialogClickListener3(Audio123826 audio123826) {
        this.activity = audio123826;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
