/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset held in infoScrollY at the moment
 * it runs.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnable9
    implements Runnable
{

    final Audio123731 audio;
    final ScrollView scrollView;

    ScrollRunnable9(Audio123731 activity, ScrollView scrollview)
    {
        audio = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.infoScrollY);
    }
}
