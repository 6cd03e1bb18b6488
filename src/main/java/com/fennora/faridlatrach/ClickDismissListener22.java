package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickDismissListener22 implements DialogInterface.OnClickListener {
    
    final Audio123734 player;

    /**
     * Click listener that clears the track info flag.
     */
    ClickDismissListener22(Audio123734 audio) {
        this.player = audio;
    }

    /**
     * Resets the showingTrackInfo state.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, since which is not checked.
        player.showingTrackInfo = false;
    }
}
