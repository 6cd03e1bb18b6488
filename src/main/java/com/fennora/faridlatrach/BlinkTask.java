/*
 * Flips the activity's blinkView between shown and hidden on each run, so running it repeatedly
 * makes the view blink.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkTask implements Runnable {

    final Audio123818 activity;

    BlinkTask(Audio123818 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is applied, so a true flag shows the view now and hides
            // it on the next run.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
