/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

 final class DismissListener implements DialogInterface.OnCancelListener {
    DismissListener(Audio122033 audio122033) {
        this.activity = audio122033;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }

    final Audio122033 activity;
}
