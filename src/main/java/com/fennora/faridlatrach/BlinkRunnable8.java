package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable8
    implements Runnable {

    /**
     * The activity.
     */
    final Audio123831 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    BlinkRunnable8 (final Audio123831 activity) {

        this.activity = activity;

    } /* BlinkRunnable8 */


    /**
     * Run this runnable.
     */
    public void run() {

        // Each run shows or hides the time view according to blinkVisible and then flips it, so
        // the view toggles once per run. Nothing happens while timeCurrentView is null.
        if (activity.timeCurrentView != null) {

            /*
             * Blink the current time display by toggling its visibility.
             */
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility (View.VISIBLE);
            }
            else {
                activity.timeCurrentView.setVisibility (View.INVISIBLE);
            }

            activity.blinkVisible = !activity.blinkVisible;
        }

    } /* BlinkRunnable8 run */


} /* class BlinkRunnable8 */
