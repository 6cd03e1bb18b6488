package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the track info ScrollView to the stored position.
 */
final class ScrollToPositionRunnable5 implements Runnable {
    final Audio123832 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Audio123832 activity, ScrollView view) {
        this.audio = activity;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        // The horizontal offset is always reset to 0; only the stored vertical offset is restored.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
