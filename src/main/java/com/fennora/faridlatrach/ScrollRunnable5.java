/*
 * Scrolls the given ScrollView to the activity's saved track-info offset.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable
{
    final Audio123846 activity;
    final ScrollView scrollView;
    
    ScrollRunnable5(Audio123846 a, ScrollView s)
    {
        activity = a;
        scrollView = s;
    }
    
    @Override
    public final void run()
    {
        // Only the vertical offset is restored; x is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
