package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable35 implements Runnable {
    final Audio123727 activity;

    BlinkRunnable35(Audio123727 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run flips the current time's visibility, so repeated posting makes it blink. With
        // no view, the phase is kept.
        if(activity.timeCurrentView != null) {
            if (activity.blinkOn) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
