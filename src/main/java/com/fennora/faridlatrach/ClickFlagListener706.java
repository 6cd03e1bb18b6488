/*
 * Dialog click listener that clears Audio123706's showingTrackInfo on any button press; the button
 * index is not read.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickFlagListener706 implements DialogInterface.OnClickListener {
    final Audio123706 activity;

    ClickFlagListener706(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
