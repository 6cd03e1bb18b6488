/*
 * Scrolls a ScrollView to Audio123711's trackInfoScrollY with x fixed at 0. The value is read at
 * run time, so later changes before the run are picked up.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable23 implements Runnable {

    final Audio123711 activity;

    final ScrollView scrollView;

    ScrollToPositionRunnable23(Audio123711 audio123711, ScrollView scrollView) {
        this.activity = audio123711;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
