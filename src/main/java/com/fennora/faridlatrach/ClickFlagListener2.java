/*
 * Dialog click listener that clears Audio123705's showingTrackInfo whichever button is pressed;
 * the button index is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickFlagListener2 implements DialogInterface.OnClickListener {
    final Audio123705 activity;

    ClickFlagListener2(Audio123705 audio123705) {
        this.activity = audio123705;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
