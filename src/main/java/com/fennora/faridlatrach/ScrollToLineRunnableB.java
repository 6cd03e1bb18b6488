/*
 * For Audio123842: moves the held ScrollView to x 0 and the trackInfoScrollY value current at the
 * moment the runnable executes.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToLineRunnableB implements Runnable {

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Audio123842 audio;

    ScrollToLineRunnableB(final Audio123842 audio, final ScrollView scrollView1)
    {
        super();
        this.audio = audio;
        this.scrollView = scrollView1;
    }
}
