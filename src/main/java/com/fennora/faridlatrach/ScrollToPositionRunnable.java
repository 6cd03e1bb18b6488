/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading the offset from Audio123812
 * at run time rather than at construction.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{

    ScrollToPositionRunnable(Audio123812 audio123812, ScrollView scrollview)
    {
        audio = audio123812;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio123812 audio;
    final ScrollView view;
}
