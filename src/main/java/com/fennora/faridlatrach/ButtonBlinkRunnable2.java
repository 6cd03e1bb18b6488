package com.fennora.faridlatrach;

import android.view.View;

/**
 * Blink runnable for the player activity.
 * Alternates the visibility of the current time view.
 */
final class ButtonBlinkRunnable2 implements Runnable {
    final Audio123833 audio;

    ButtonBlinkRunnable2(Audio123833 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        // With no view the run is skipped, and the flag is left unchanged.
        if (audio.currentTimeView == null) return;

        // True means the view is hidden now; each run swaps both the visibility and the flag.
        if (audio.hideStatus) {
            audio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            audio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        audio.hideStatus = !audio.hideStatus;
    }
}
