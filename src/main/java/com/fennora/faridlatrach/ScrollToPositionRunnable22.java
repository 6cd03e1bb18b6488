/*
 * Scrolls the given ScrollView to x 0 and Audio123851's trackInfoScrollY. The offset is read when
 * the runnable runs, not when it is built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22
    implements Runnable
{

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToPositionRunnable22(Audio123851 audiolistactivity, ScrollView scrollview)
    {
        activity = audiolistactivity;
        scrollView = scrollview;
    }

    final Audio123851 activity;
    final ScrollView scrollView;
}
