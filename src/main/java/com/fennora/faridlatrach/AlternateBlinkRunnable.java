/*
 * Each run flips the current-time view between visible and invisible, using the activity's
 * debugLogging flag as the blink phase and then inverting it.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class AlternateBlinkRunnable implements Runnable {
    final Audio123716 activity;

    AlternateBlinkRunnable(Audio123716 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no time view, the flag is left as it is.
        if (activity.currentTimeView != null) {
            if (activity.debugLogging) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.debugLogging = !activity.debugLogging;
        }
    }
}
