package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Audio123810: scrolls the track info text to its saved position once it is laid out.
 */
final class Audio123810ScrollRunnable implements Runnable {

    final Audio123810 audio;
    final ScrollView scrollView;

    Audio123810ScrollRunnable(Audio123810 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.infoScrollY);
    }
}
