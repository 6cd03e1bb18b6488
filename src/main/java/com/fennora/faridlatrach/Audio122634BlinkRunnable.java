package com.fennora.faridlatrach;

import android.view.View;

    final class Audio122634BlinkRunnable implements Runnable {

        final Audio122634 activity;

        Audio122634BlinkRunnable(Audio122634 a) {
            super();
            activity = a;
        }

        @Override
        public final void run() {
            // Nothing happens, not even the flip, while timeCurrentView is null.
            if (activity.timeCurrentView != null) {
                // Shows or hides the view according to blocked, then inverts the flag, so
                // repeated runs make the label blink.
                if (activity.blocked) {
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    activity.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                boolean flag;
                if (!activity.blocked) {
                    flag = true;
                } else {
                    flag = false;
                }
                activity.blocked = flag;
            }
        }
    }
