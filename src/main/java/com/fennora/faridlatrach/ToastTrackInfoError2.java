package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Runnable to be posted to the UI thread, showing the error alert.
 */
final class ToastTrackInfoError2 implements Runnable {
    
    /**
     * Enclosing holding context
     */
    final Audio123734 player;
    
    /**
     * Internal worker for showing the error alert.
     */
    ToastTrackInfoError2(Audio123734 owner) {
        this.player = owner;
    }

    /**
     * Called from the UI thread to hide the progress dialog and show the error.
     */
    @Override
    public final void run() {
        // Only dialog 3 is removed; the info dialog is not shown, and showingTrackInfo keeps its
        // value.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
