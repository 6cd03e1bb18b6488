/*
 * Scrolls the given scroll view to the activity's saved trackInfoScrollY, always with a horizontal
 * offset of 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnable8 implements Runnable {
    final Audio123727 activity;
    final ScrollView scrollView;

    ScrollRunnable8(Audio123727 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
