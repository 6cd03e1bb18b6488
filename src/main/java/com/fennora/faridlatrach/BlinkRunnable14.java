/*
 * Each run toggles the visibility of the activity's current-time view, using debugFlag as the
 * phase: true shows the view, false hides it, and the flag flips afterwards.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable14 implements Runnable {
    final Audio123843 audio;

    BlinkRunnable14(Audio123843 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        // With no time view, the phase flag is left unchanged.
        if (this.audio.timeCurrentView != null) {
            if (this.audio.debugFlag) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.debugFlag = !this.audio.debugFlag;
        }
    }
}
