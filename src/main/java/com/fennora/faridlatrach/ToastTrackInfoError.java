package com.fennora.faridlatrach;

import android.widget.Toast;

final class ToastTrackInfoError implements Runnable {
    
    /**
     * Enclosing holding context
     */
    final Audio123732 player;
    
    /**
     * Internal worker for showing the error alert.
     */
    ToastTrackInfoError(Audio123732 owner) {
        this.player = owner;
    }

    /**
     * Called from the UI thread to hide the progress dialog and show the error.
     */
    @Override
    public final void run() {
        // Only dialog 3 is removed; no info dialog opens and showingTrackInfo keeps its value.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
