/*
 * Each run flips the current-time view between visible and invisible, using the activity's
 * mHasOverlay flag as the blink phase and then inverting it. With no time view, nothing changes.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable31 implements Runnable {
    final Audio123715 activity;


    BlinkRunnable31(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.mTimeCurrent != null) {
            if (activity.mHasOverlay) {
                activity.mTimeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.mTimeCurrent.setVisibility(View.INVISIBLE);
            }

            activity.mHasOverlay = !activity.mHasOverlay;
        }
    }
}
