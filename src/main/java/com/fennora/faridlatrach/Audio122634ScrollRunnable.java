/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, reading the offset when run
 * rather than when the runnable was built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

    final class Audio122634ScrollRunnable implements Runnable {

        final Audio122634 activity;
        final ScrollView scrollView;

        Audio122634ScrollRunnable(Audio122634 a, ScrollView sv) {
            super();
            activity = a;
            scrollView = sv;
        }

        @Override
        public final void run() {
            scrollView.scrollTo(0, activity.trackInfoScrollY);
        }
    }
