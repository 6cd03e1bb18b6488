/*
 * When run, scrolls the given ScrollView to x 0 and the activity's stored trackInfoScrollY offset.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ServiceScrollRunnable implements Runnable {
    final Audio123845 activity;
    final ScrollView scrollView;

    ServiceScrollRunnable(Audio123845 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
