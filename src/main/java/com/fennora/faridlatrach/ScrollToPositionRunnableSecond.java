/*
 * Scrolls the view to the Audio123834 screen's trackInfoScrollY, read at run time rather than when
 * the runnable was built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnableSecond implements Runnable {
    final Audio123834 audio;
    final ScrollView view;

    ScrollToPositionRunnableSecond(Audio123834 activity, ScrollView scrollView) {
        audio = activity;
        view = scrollView;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
