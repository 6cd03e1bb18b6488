/*
 * Scrolls the given scroll view to the activity's saved trackInfoScrollY, reading the value when
 * it runs rather than when it is created.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
    final Audio123833 audio;
    final ScrollView view;

    ScrollToPositionRunnable6(Audio123833 activity, ScrollView scrollView) {
        audio = activity;
        view = scrollView;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
