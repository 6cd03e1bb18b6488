/*
 * Scrolls the ScrollView to the left edge at the Audio123730's trackInfoScrollY. The offset is
 * read at run time, not at construction.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt4 implements Runnable {

    final ScrollView scrollView;

    final Audio123730 audio;

    ScrollToPositionRunnableAlt4(Audio123730 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
