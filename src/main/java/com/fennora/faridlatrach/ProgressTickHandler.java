package com.fennora.faridlatrach;

import android.view.View;

/**
 * Blinks Audio122633's current time while the player is paused: each run shows or hides the view and
 * flips the flag.
 */
final class ProgressTickHandler implements Runnable {
    final Audio122633 activity;

    ProgressTickHandler(Audio122633 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.streamIsLive) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.streamIsLive = !activity.streamIsLive;
        }
    }
}
