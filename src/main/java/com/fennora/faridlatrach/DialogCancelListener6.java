/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    final Audio123844 activity;

    DialogCancelListener6(Audio123844 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
