/*
 * Each run toggles the visibility of the activity's current-time view, using pendingStart as the
 * phase: true shows the view, false hides it, and the flag then flips.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {
    final Audio123844 audio;

    BlinkRunnableAlt3(Audio123844 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        // If the view is null, pendingStart keeps its value.
        if (this.audio.currentTimeView != null) {
            if (this.audio.pendingStart) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.pendingStart = !this.audio.pendingStart;
        }
    }
}
