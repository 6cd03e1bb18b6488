/*
 * Dialog click listener that clears Audio123698's showingTrackInfo whenever the button it is
 * attached to is pressed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadDismissListener2 implements DialogInterface.OnClickListener {

    final Audio123698 activity;

    LoadDismissListener2(Audio123698 audio) {
        activity = audio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.showingTrackInfo = false;
    }
}
