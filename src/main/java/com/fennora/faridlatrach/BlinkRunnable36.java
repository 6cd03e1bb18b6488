/*
 * Running it repeatedly makes the current-time view of an Audio123730 blink, with that activity's
 * autoPlayOnStart field holding the phase.
 */
package com.fennora.faridlatrach;

// Toggles the visibility of the current-time view so that it blinks.
final class BlinkRunnable36 implements Runnable {

    final Audio123730 audio;

    BlinkRunnable36(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.autoPlayOnStart) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE. A true flag shows the view, and then
                // the flag is flipped for the next run.
                this.audio.timeCurrentView.setVisibility(0);
            } else {
                this.audio.timeCurrentView.setVisibility(4);
            }
            this.audio.autoPlayOnStart = !this.audio.autoPlayOnStart;
        }
    }
}
