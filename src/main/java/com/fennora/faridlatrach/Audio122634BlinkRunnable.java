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
            // Nothing happens, not even the flip, while currentTimeView is null.
            if (activity.currentTimeView != null) {
                // Shows or hides the view according to blinkVisible, then inverts the flag, so
                // repeated runs make the label blink.
                if (activity.blinkVisible) {
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    activity.currentTimeView.setVisibility(View.INVISIBLE);
                }
                boolean flag;
                if (!activity.blinkVisible) {
                    flag = true;
                } else {
                    flag = false;
                }
                activity.blinkVisible = flag;
            }
        }
    }
