/*
 * When run, scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, so the
 * vertical offset saved on the activity is applied to this view.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Scrolls ScrollView to saved position.
 */
final class ScrollToPositionRunnable4 implements Runnable {
    final Audio123829 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio123829 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
