package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Scrolls Audio123703's track info dialog back to its saved offset (trackInfoScrollY).
 */
final class Audio123703ScrollRunnable
    implements Runnable {
    final Audio123703 activity;
    final ScrollView scrollView;

    Audio123703ScrollRunnable(Audio123703 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
