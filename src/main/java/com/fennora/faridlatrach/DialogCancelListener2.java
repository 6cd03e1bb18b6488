/*
 * Clears showingTrackInfo when the dialog is cancelled; the track-info runnables set that flag
 * true just before calling showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio123826 activity;

    DialogCancelListener2(Audio123826 audio123826) {
        this.activity = audio123826;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
