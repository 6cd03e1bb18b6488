/*
 * Clears this activity's showingTrackInfo flag when any button of its dialog is clicked, whatever
 * whichButton is.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class OnClickClearFlagAlt implements DialogInterface.OnClickListener {
    final Audio123848 activity;

    OnClickClearFlagAlt(Audio123848 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.showingTrackInfo = false;
    }
}
