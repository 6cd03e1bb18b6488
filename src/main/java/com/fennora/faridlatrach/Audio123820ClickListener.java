/*
 * Any button press clears parent.showingTrackInfo. whichButton is ignored, so every button has the
 * same effect.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123820ClickListener implements DialogInterface.OnClickListener {
    Audio123820ClickListener(Audio123820 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.showingTrackInfo = false;
    }

    final Audio123820 parent;
}
