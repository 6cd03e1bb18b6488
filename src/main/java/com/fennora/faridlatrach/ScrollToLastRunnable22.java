package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view of Audio123714.
 */
final class ScrollToLastRunnable22 implements Runnable {
    final Audio123714 audio;
    final ScrollView scrollView;

    ScrollToLastRunnable22(final Audio123714 audio,
                           final ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read at run time, not when posted, so the latest saved value applies. The
        // x offset is always 0.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
