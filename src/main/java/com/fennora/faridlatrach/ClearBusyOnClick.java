/*
 * Pressing any dialog button clears the activity's showingTrackInfo, whichever button was pressed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClearBusyOnClick implements DialogInterface.OnClickListener {

    final Audio123817 activity;

    ClearBusyOnClick(Audio123817 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
