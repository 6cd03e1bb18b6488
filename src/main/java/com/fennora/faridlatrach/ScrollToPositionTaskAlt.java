/*
 * When run, this moves the given ScrollView to the activity's stored trackInfoScrollY, with the x
 * offset fixed at 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {

    final Audio123818 activity;
    final ScrollView scrollView;

    ScrollToPositionTaskAlt(Audio123818 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
