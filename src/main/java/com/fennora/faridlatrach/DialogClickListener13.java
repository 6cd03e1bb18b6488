/*
 * Any button click on the dialog, whatever the value of which, clears the activity's
 * mShowingTrackInfo flag, just as cancelling it does.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener13 implements DialogInterface.OnClickListener {
    final Audio123715 activity;


    DialogClickListener13(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.mShowingTrackInfo = false;
    }
}
