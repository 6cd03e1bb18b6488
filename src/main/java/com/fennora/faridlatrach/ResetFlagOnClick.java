/*
 * Clears the Audio122338 activity's showingTrackInfo flag on a click of any dialog button, since
 * whichButton is not checked.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {
    ResetFlagOnClick(Audio122338 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.showingTrackInfo = false;
    }

    final Audio122338 activity;
}
