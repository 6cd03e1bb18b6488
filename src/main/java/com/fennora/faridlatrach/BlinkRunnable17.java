/*
 * Alternates the activity's current-time view between View.VISIBLE (0) and View.INVISIBLE (4) on
 * each run. A true infoRequested shows the view, and the flag is then inverted so the next run
 * hides it. Without a view, nothing changes.
 */
package com.fennora.faridlatrach;

final class BlinkRunnable17 implements Runnable {
    final Audio123848 activity;

    BlinkRunnable17(Audio123848 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.infoRequested) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            Audio123848 audio123848 = this.activity;
            boolean z = !this.activity.infoRequested;
            audio123848.infoRequested = z;
        }
    }
}
