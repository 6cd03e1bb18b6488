/*
 * Each run applies the blink state stored in Audio123714 to its blink view and then flips that
 * state, so repeated runs alternate the view between shown and hidden.
 */
package com.fennora.faridlatrach;

import android.view.View;

/**
 * Toggles the visibility of the blinking view of Audio123714.
 */
final class BlinkRunnable30 implements Runnable {
    final Audio123714 audio;

    BlinkRunnable30(final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // With no view, the flag is left unchanged, so the next run starts from the same state.
        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            
            // Toggle the state.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
