/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whatever
 * whichButton is.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class OnClickClearFlag implements DialogInterface.OnClickListener {
    final Audio123847 activity;

    OnClickClearFlag(Audio123847 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.showingTrackInfo = false;
    }
}
