/*
 * Toggles the current-time view between visible and invisible on each run, using the activity's
 * locked flag as the phase; it does nothing while the view is null.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable22 implements Runnable {
    BlinkRunnable22(Audio122341 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.locked)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.locked = !activity.locked;
        }
    }

    final Audio122341 activity;
}
