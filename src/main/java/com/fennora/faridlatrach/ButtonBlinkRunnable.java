package com.fennora.faridlatrach;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view
 * to make it blink, alternating between VISIBLE and INVISIBLE.
 */
final class ButtonBlinkRunnable implements Runnable {
    final Audio123832 audio;

    ButtonBlinkRunnable(Audio123832 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        // With no view the run is skipped, and the flag is left unchanged.
        if (audio.timeCurrent == null) return;

        // True means the view is hidden now; each run swaps both the visibility and the flag.
        if (audio.hasPendingUpdate) {
            audio.timeCurrent.setVisibility(View.VISIBLE);
        } else {
            audio.timeCurrent.setVisibility(View.INVISIBLE);
        }
        audio.hasPendingUpdate = !audio.hasPendingUpdate;
    }
}
