/*
 * Toggles the Audio122636 current-time view on each run, using skipTrackInfo as the blink phase:
 * true shows the view, false hides it, and the flag is then flipped.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable23 implements Runnable {
    final Audio122636 player;

    BlinkRunnable23(Audio122636 audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.skipTrackInfo) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.player.skipTrackInfo = !this.player.skipTrackInfo;
        }
    }
}
