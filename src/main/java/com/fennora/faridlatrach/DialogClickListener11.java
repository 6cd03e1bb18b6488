/*
 * A press on any dialog button resets showingTrackInfo to false; the which argument is not read,
 * so every button acts the same.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener11 implements DialogInterface.OnClickListener {
    final Audio123695 activity;

    DialogClickListener11(final Audio123695 a) {
        this.activity = a;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
