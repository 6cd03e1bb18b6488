/*
 * Scrolls the track-info ScrollView to x 0 and the saved trackInfoScrollY, which the info
 * callbacks reset to 0 before they show dialog 2.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToEndRunnable24 implements Runnable {
    final Audio123717 audio;
    final ScrollView scrollView;

    ScrollToEndRunnable24(Audio123717 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
