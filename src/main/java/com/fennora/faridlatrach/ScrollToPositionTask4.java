/*
 * Moves the given ScrollView to the Audio122341 activity's trackInfoScrollY, reading that value at
 * run time rather than at construction.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    ScrollToPositionTask4(Audio122341 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio122341 activity;
    final ScrollView scrollView;
}
