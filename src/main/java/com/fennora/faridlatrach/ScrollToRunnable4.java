/*
 * Scrolls the given view to the vertical offset kept in the activity's infoScrollY, with no
 * horizontal offset.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToRunnable4 implements Runnable {
    final Audio123695 activity;
    final ScrollView view;

    ScrollToRunnable4(final Audio123695 a, final ScrollView scrollView) {
        this.activity = a;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.activity.infoScrollY);
    }
}
