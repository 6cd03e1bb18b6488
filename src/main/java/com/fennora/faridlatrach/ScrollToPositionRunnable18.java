/*
 * Scrolls the given ScrollView to x 0 and the Audio123729's trackInfoScrollY. That value is read
 * when the runnable runs, not when it is created.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable18 implements Runnable {

    final ScrollView scrollView;

    final Audio123729 audio;

    ScrollToPositionRunnable18(Audio123729 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
