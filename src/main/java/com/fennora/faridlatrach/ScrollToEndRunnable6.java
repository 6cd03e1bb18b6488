package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view of Audio123712.
 */
final class ScrollToEndRunnable6 implements Runnable {
    final Audio123712 audio;
    final ScrollView scrollView;

    ScrollToEndRunnable6(final Audio123712 audio,
                        final ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read when this runs, not when it was posted, so the latest saved value
        // wins. The x offset is always 0.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
