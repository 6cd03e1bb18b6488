package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView back to Audio123724's saved trackInfoScrollY, reading the value
 * when run rather than when built.
 */
final class ScrollToPositionRunnableAlt3 implements Runnable {
    ScrollToPositionRunnableAlt3(Audio123724 activity, ScrollView scrollview) {
        this.audio = activity;
        this.scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio123724 audio;
    final ScrollView scrollView;
}
