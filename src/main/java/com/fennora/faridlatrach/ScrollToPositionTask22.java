/*
 * Restores the scroll view to trackInfoScrollY on the y axis; the info runnables set that value to
 * 0, the top, before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionTask22 implements Runnable {
    final Audio123827 activity;
    final ScrollView scrollView;

    ScrollToPositionTask22(Audio123827 audio123827, ScrollView scrollView) {
        this.activity = audio123827;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
