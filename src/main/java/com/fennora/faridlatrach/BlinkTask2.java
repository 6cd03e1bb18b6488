/*
 * Toggles the current-time view on each run: when pendingSeek is true the view is made visible
 * (0), otherwise invisible (4, which keeps its layout space), and the flag is then flipped so the
 * next run does the opposite.
 */
package com.fennora.faridlatrach;

final class BlinkTask2 implements Runnable {
    final Audio123827 activity;

    BlinkTask2(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void run() {
        // z ends as the negation of pendingSeek; with a null view nothing is toggled and the flag
        // stays as it was.
        boolean z = true;
        if (this.activity.currentTimeView != null) {
            if (this.activity.pendingSeek) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            Audio123827 audio123827 = this.activity;
            if (this.activity.pendingSeek) {
                z = false;
            }
            audio123827.pendingSeek = z;
        }
    }
}
