/*
 * Scrolls the given ScrollView vertically to the activity's stored trackInfoScrollY, keeping x at
 * 0, whenever it is run.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {
    final Audio123844 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable7(Audio123844 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
