/*
 * Runnable that flips Audio123699's current-time view between visible and invisible on each run,
 * so repeated posting makes it blink; blinkVisible holds the phase.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable26 implements Runnable {

    final Audio123699 activity;

    BlinkRunnable26(Audio123699 audio) {
        activity = audio;
    }

    @Override
    public void run() {
        // Until the view exists, nothing changes, not even the flag.
        if (activity.currentTimeView == null) {
            return;
        }
        if (activity.blinkVisible) {
            activity.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            activity.currentTimeView.setVisibility(View.INVISIBLE);
        }
        activity.blinkVisible = !activity.blinkVisible;
    }
}
