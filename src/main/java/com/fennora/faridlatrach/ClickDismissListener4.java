package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickDismissListener4 implements DialogInterface.OnClickListener {
    
    final Audio123732 player;

    /**
     * Click listener that clears the track info flag.
     */
    ClickDismissListener4(Audio123732 playerRef) {
        this.player = playerRef;
    }

    /**
     * Resets the showingTrackInfo state.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, since which is not checked; cancelling is handled by
        // CancelDismissListener3.
        player.showingTrackInfo = false;
    }
}
