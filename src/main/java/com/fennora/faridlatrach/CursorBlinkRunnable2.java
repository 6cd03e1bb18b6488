/*
 * Same blink as for Audio123723, but on Audio123724 with cacheLoaded as the phase flag: true shows
 * the time view, false hides it.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class CursorBlinkRunnable2 implements Runnable {
    CursorBlinkRunnable2(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if(audio.cacheLoaded) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flips only while the view exists, so the next run does the opposite.
            audio.cacheLoaded = !audio.cacheLoaded;
        }
    }

    final Audio123724 audio;
}
