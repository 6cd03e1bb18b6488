/*
 * Makes currentTimeView blink: each run shows the view (0, VISIBLE) when debugFlag is true and
 * hides it (4, INVISIBLE) when it is false, then inverts debugFlag. A null view leaves the flag as
 * it is.
 */
package com.fennora.faridlatrach;

final class BlinkTask4 implements Runnable {
    final Audio123705 activity;

    BlinkTask4(Audio123705 audio123705) {
        this.activity = audio123705;
    }

    @Override
    public final void run() {
        boolean nextFlag = false;
        if (this.activity.currentTimeView != null) {
            if (this.activity.debugFlag) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            Audio123705 audio123705 = this.activity;
            if (!this.activity.debugFlag) {
                nextFlag = true;
            }
            audio123705.debugFlag = nextFlag;
        }
    }
}
