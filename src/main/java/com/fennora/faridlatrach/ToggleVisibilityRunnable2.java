package com.fennora.faridlatrach;

import android.view.View;

final class ToggleVisibilityRunnable2 implements Runnable {

    /**
     * Main UI executor of this code
     */
    final Audio123734 player;

    ToggleVisibilityRunnable2(Audio123734 audio) {
        this.player = audio;
    }

    /**
     * Toggles the visibility of a view in the player UI.
     */
    @Override
    public final void run() {
        // Without blinkView nothing happens and blinkVisible is not flipped.
        if (player.blinkView != null) {
            if (player.blinkVisible)
                player.blinkView.setVisibility(View.VISIBLE);
            else
                player.blinkView.setVisibility(View.INVISIBLE);
            
            // Flipped after use, so each run shows the opposite of the previous one.
            player.blinkVisible = player.blinkVisible ? false : true;
        }
    }
}
