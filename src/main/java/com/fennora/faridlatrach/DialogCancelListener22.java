/*
 * Clears showingTrackInfo when the dialog is cancelled; the track-info runnables set it to true
 * right before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener22 implements DialogInterface.OnCancelListener {
    final Audio123827 activity;

    DialogCancelListener22(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
