/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; which button is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener7 implements DialogInterface.OnClickListener {
    final Audio123844 activity;

    DialogClickListener7(Audio123844 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
