/*
 * Scrolls the given ScrollView back to Audio123723's saved trackInfoScrollY, reading the value
 * when run rather than when built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable17 implements Runnable {
    ScrollToPositionRunnable17(Audio123723 activity, ScrollView scrollview) {
        this.audio = activity;
        this.scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio123723 audio;
    final ScrollView scrollView;
}
