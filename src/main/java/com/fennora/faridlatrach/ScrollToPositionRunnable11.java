/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, reading the value when the
 * runnable runs rather than when it is created.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable {
    ScrollToPositionRunnable11(Audio122338 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio122338 activity;
    final ScrollView scrollView;
}
