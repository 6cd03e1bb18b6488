/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, read when the runnable runs
 * rather than when it is built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

 final class ScrollRunnable6 implements Runnable {
    ScrollRunnable6(Audio122033 audio122033, ScrollView scrollView) {
        this.activity = audio122033;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }

    final Audio122033 activity;
    final ScrollView scrollView;
}
