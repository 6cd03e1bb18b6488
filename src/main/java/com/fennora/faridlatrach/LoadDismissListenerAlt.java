/*
 * Dialog click listener that clears Audio123699's trackInfoShowing whenever the button it is
 * attached to is pressed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadDismissListenerAlt implements DialogInterface.OnClickListener {

    final Audio123699 activity;

    LoadDismissListenerAlt(Audio123699 audio) {
        activity = audio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.trackInfoShowing = false;
    }
}
