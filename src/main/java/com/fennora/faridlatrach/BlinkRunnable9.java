/*
 * Toggles the current-time view between visible and invisible on each run. The shared blinkVisible
 * flag flips after every change, so successive runs alternate. When the view is null the flag is
 * left alone.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
    final Audio123834 audio;

    BlinkRunnable9(Audio123834 activity) {
        audio = activity;
    }

    @Override
    public void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
