package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDismissListener3 implements DialogInterface.OnCancelListener {
    
    final Audio123732 player;

    /**
     * Cancel listener that clears the track info flag.
     */
    CancelDismissListener3(Audio123732 game) {
        this.player = game;
    }

    /**
     * Cleans up the showingTrackInfo state bool.
     */
    @Override
    public final void onCancel(DialogInterface arg0) {
        // Cancelling must clear the same flag as a button click in ClickDismissListener4.
        player.showingTrackInfo = false;
    }
}
