/*
 * Scrolls the given ScrollView to the left edge and to the vertical offset in the activity's
 * trackInfoScrollY, read when the runnable runs rather than when it is created.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
    final Audio123843 audio;
    final ScrollView scrollView;

    ScrollRunnable4(Audio123843 audioActivity, ScrollView scrollView) {
        this.audio = audioActivity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
