package com.fennora.faridlatrach;

import android.view.View;

/**
 * Blinks Audio122632's current time while the player is paused: each run shows or hides the view and
 * flips the flag.
 */
final class ProgressListener3 implements Runnable {
    final Audio122632 activity;

    ProgressListener3(Audio122632 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.active) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.active = !activity.active;
        }
    }
}
