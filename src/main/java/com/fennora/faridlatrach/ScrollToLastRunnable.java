/*
 * Restores the track-info scroll position by scrolling the given ScrollView vertically to
 * Audio123705's trackInfoScrollY, with x fixed at 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToLastRunnable implements Runnable {
    final Audio123705 activity;
    final ScrollView scrollView;

    ScrollToLastRunnable(Audio123705 audio123705, ScrollView scrollView) {
        this.activity = audio123705;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
