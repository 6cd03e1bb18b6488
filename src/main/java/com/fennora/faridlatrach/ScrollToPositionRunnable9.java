/*
 * Scrolls the given ScrollView to x 0 and Audio123850's trackInfoScrollY. The offset is read at
 * run time, not at construction.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9
    implements Runnable
{

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToPositionRunnable9(Audio123850 player, ScrollView scrollview)
    {
        activity = player;
        scrollView = scrollview;
    }

    final Audio123850 activity;
    final ScrollView scrollView;
}
