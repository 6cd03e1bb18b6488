/*
 * Clears the activity's showingTrackInfo flag when the attached dialog button is pressed; the
 * button index n is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

 final class NegativeClickListener implements DialogInterface.OnClickListener {
    NegativeClickListener(Audio122033 audio122033) {
        this.activity = audio122033;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.activity.showingTrackInfo = false;
    }

    final Audio122033 activity;
}
