/*
 * Scrolls the given ScrollView to x 0 and to the trackInfoScrollY that Audio123853 holds at run
 * time, not at construction.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable10
    implements Runnable
{

    ScrollToPositionRunnable10(Audio123853 audio2, ScrollView scrollview)
    {
        audio = audio2;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio123853 audio;
    final ScrollView scrollView;
}
