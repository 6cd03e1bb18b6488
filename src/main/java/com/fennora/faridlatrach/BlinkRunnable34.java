/*
 * Makes the activity's current-time view blink: each run shows or hides it based on
 * trackInfoLoading, then flips that flag so the next run does the opposite.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable34 implements Runnable {
    BlinkRunnable34(Audio123723 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if(audio.trackInfoLoading) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag only flips when the view exists, so a null view leaves the phase where it
            // was.
            audio.trackInfoLoading = !audio.trackInfoLoading;
        }
    }

    final Audio123723 audio;
}
