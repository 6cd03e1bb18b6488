/*
 * One blink step for Audio123711's time view. Each run flips the dialogShown flag that it reads.
 */
package com.fennora.faridlatrach;

final class BlinkRunnable28 implements Runnable {

    final Audio123711 activity;

    BlinkRunnable28(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    // Shows or hides the time view on each run so that it blinks.
    @Override // java.lang.Runnable
    public final void run() {
        // With no time view, the flag is not flipped.
        if (this.activity.timeCurrent != null) {
            boolean z = false;
            // dialogShown is the blink phase. When true, the view is shown (0 is VISIBLE); when
            // false, it is hidden with 4, INVISIBLE, which keeps its layout space.
            if (this.activity.dialogShown) {
                this.activity.timeCurrent.setVisibility(0);
            } else {
                this.activity.timeCurrent.setVisibility(4);
            }
            Audio123711 audio123711 = this.activity;
            if (!this.activity.dialogShown) {
                z = true;
            }
            audio123711.dialogShown = z;
        }
    }
}
