/*
 * Scrolls the given ScrollView to x 0 and to the trackInfoScrollY that Audio123854 holds when run,
 * not when constructed.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionAltRunnable
    implements Runnable
{

    ScrollToPositionAltRunnable(Audio123854 audio2, ScrollView scrollview)
    {
        audio = audio2;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio123854 audio;
    final ScrollView scrollView;
}
