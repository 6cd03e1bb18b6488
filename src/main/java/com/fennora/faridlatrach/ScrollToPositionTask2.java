/*
 * Scrolls the track info scroll view to the saved vertical offset trackInfoScrollY; the info
 * runnables reset that offset to 0 before showing dialog 2.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Audio123826 activity;
    final ScrollView scrollView;

    ScrollToPositionTask2(Audio123826 audio123826, ScrollView scrollView) {
        this.activity = audio123826;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
