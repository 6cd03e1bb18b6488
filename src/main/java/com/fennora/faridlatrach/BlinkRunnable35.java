/*
 * Shows the current-time view when pendingPlay is set and hides it otherwise, then flips
 * pendingPlay, so each run moves the blink one phase on; a null view skips both steps.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable35 implements Runnable {
    final Audio123727 activity;

    BlinkRunnable35(Audio123727 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.currentTimeView != null) {
            if (activity.pendingPlay) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.pendingPlay = !activity.pendingPlay;
        }
    }
}
