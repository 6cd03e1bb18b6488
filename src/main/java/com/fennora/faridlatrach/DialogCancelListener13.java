/*
 * Cancelling the dialog this listener is attached to clears the activity's mShowingTrackInfo flag,
 * which the track-info runnables set when they show dialog 2.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener13 implements DialogInterface.OnCancelListener {
    final Audio123715 activity;


    DialogCancelListener13(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.mShowingTrackInfo = false;
    }
}
