package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDismissListener22 implements DialogInterface.OnCancelListener {
    
    final Audio123734 player;

    /**
     * Cancel listener that clears the track info flag.
     */
    CancelDismissListener22(Audio123734 game) {
        this.player = game;
    }

    /**
     * Cleans up the showingTrackInfo state bool.
     */
    @Override
    public final void onCancel(DialogInterface arg0) {
        // Cancelling must clear the same flag as a button click in ClickDismissListener22.
        player.showingTrackInfo = false;
    }
}
