/*
 * Flips the visibility of the current-time view on each run, with debugMode as the phase: true
 * shows the view, false hides it, and the flag is then inverted.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable32 implements Runnable {
    final Audio123717 audio;

    BlinkRunnable32(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.timeCurrentView != null) {
            if (audio.debugMode) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.debugMode = !audio.debugMode;
        }
    }
}
