package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Scrolls Audio122632's track info dialog back to its saved position once the text is laid out.
 */
final class ScrollToEndRunnable3 implements Runnable {
    final Audio122632 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable3(Audio122632 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
