/*
 * Each run shows the current-time view when stopped is set and hides it (INVISIBLE, keeping its
 * space) otherwise, then inverts stopped. Repeated runs make the view blink. A null view makes the
 * run do nothing.
 */
package com.fennora.faridlatrach;

final class BlinkTask3 implements Runnable {
    BlinkTask3(Audio122338 audio122338) {
        this.activity = audio122338;
    }

    @Override
    public final void run() {
        boolean bl = false;
        if (this.activity.timeCurrentView != null) {
            if (this.activity.stopped) {
                this.activity.timeCurrentView.setVisibility(0);
            } else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            if (!this.activity.stopped) {
                bl = true;
            }
            this.activity.stopped = bl;
        }
    }

    final Audio122338 activity;
}
