/*
 * Any button press clears parent.showingTrackInfo. whichButton is ignored, so every button has the
 * same effect.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123819ClickListener implements DialogInterface.OnClickListener {
    Audio123819ClickListener(Audio123819 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.showingTrackInfo = false;
    }

    final Audio123819 parent;
}
