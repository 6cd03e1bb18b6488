/*
 * Runnable that scrolls a scroll view to the audio screen's saved vertical offset,
 * trackInfoScrollY, with x fixed at zero. The field is read when run, not when constructed.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable16 implements Runnable {
    final Audio123718 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable16(Audio123718 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
