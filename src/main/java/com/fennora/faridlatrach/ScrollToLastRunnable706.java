/*
 * Restores the track-info scroll position by scrolling the given ScrollView vertically to
 * Audio123706's trackInfoScrollY, keeping x at 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToLastRunnable706 implements Runnable {
    final Audio123706 activity;
    final ScrollView scrollView;

    ScrollToLastRunnable706(Audio123706 audio123706, ScrollView scrollView) {
        this.activity = audio123706;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
