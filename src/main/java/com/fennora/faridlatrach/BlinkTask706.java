/*
 * Makes timeCurrentView blink: each run shows the view (0, VISIBLE) when hasPendingUpdate is true
 * and hides it (4, INVISIBLE) otherwise, then inverts hasPendingUpdate. A null view leaves the
 * flag unchanged.
 */
package com.fennora.faridlatrach;

final class BlinkTask706 implements Runnable {
    final Audio123706 activity;

    BlinkTask706(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void run() {
        boolean nextFlag = false;
        if (this.activity.timeCurrentView != null) {
            if (this.activity.hasPendingUpdate) {
                this.activity.timeCurrentView.setVisibility(0);
            } else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            Audio123706 audio123706 = this.activity;
            if (!this.activity.hasPendingUpdate) {
                nextFlag = true;
            }
            audio123706.hasPendingUpdate = nextFlag;
        }
    }
}
