/*
 * Toggles currentTimeView between visible and invisible on each run, using the activity's dirty
 * flag as the phase, so repeated posting makes the time label blink.
 */
package com.fennora.faridlatrach;

import android.view.View;

    final class Audio122635BlinkRunnable implements Runnable {

        final Audio122635 activity;

        Audio122635BlinkRunnable(Audio122635 a) {
            super();
            activity = a;
        }

        @Override
        public final void run() {
            if (activity.currentTimeView != null) {
                // The view takes the current value, then the flag flips: dirty true shows it, and
                // the next run hides it. Nothing changes while the view is null.
                if (activity.dirty) {
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    activity.currentTimeView.setVisibility(View.INVISIBLE);
                }
                boolean flag;
                if (!activity.dirty) {
                    flag = true;
                } else {
                    flag = false;
                }
                activity.dirty = flag;
            }
        }
    }
