/*
 * Runnable that scrolls the given ScrollView to x 0 and Audio123699's saved trackInfoScrollY,
 * restoring the dialog's vertical position.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt2 implements Runnable {

    final Audio123699 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt2(Audio123699 audio, ScrollView sv) {
        activity = audio;
        scrollView = sv;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
