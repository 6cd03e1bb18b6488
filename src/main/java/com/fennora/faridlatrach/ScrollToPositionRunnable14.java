/*
 * Scrolls a ScrollView to Audio123710's trackInfoScrollY with x kept at 0. The field is read when
 * the runnable runs, not when it is created.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable14 implements Runnable {

    final Audio123710 activity;

    final ScrollView scrollView;

    ScrollToPositionRunnable14(Audio123710 audio123710, ScrollView scrollView) {
        this.activity = audio123710;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
