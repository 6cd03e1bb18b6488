/*
 * Runnable that scrolls the given ScrollView to x 0 and Audio123698's saved trackInfoScrollY,
 * restoring the dialog's vertical position.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12 implements Runnable {

    final Audio123698 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable12(Audio123698 audio, ScrollView sv) {
        activity = audio;
        scrollView = sv;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
