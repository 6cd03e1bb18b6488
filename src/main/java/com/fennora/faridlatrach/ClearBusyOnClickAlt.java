/*
 * Any dialog button click resets the activity's showingTrackInfo flag to false, regardless of
 * which button it was.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClearBusyOnClickAlt implements DialogInterface.OnClickListener {

    final Audio123818 activity;

    ClearBusyOnClickAlt(Audio123818 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
