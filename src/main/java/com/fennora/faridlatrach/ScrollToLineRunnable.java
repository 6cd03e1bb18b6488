/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, read when run rather
 * than at construction, with the horizontal offset kept at zero.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToLineRunnable implements Runnable {

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Audio123841 audio;

    ScrollToLineRunnable(final Audio123841 audio, final ScrollView scrollView1)
    {
        super();
        this.audio = audio;
        this.scrollView = scrollView1;
    }
}
