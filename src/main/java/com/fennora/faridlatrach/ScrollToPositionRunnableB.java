/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading the offset from Audio123814
 * each time it runs.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB
    implements Runnable
{

    ScrollToPositionRunnableB(Audio123814 audio123814, ScrollView scrollview)
    {
        audio = audio123814;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio123814 audio;
    final ScrollView view;
}
