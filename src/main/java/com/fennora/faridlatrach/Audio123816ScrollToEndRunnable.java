package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Audio123816: scrolls the track info text to its saved position once it is laid out.
 */
final class Audio123816ScrollToEndRunnable implements Runnable {

    final Audio123816 audio;
    final ScrollView scrollView;

    Audio123816ScrollToEndRunnable(Audio123816 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.scrollY);
    }
}
