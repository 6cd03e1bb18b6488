/*
 * Scrolls the given view to x 0 and this activity's stored trackInfoScrollY, so a posted instance
 * applies that offset when it runs.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio123848 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio123848 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
