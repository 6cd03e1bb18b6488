/*
 * Scrolls the given ScrollView to x=0 and Audio123836's trackInfoScrollY. The offset is read when
 * the task runs, not when it is built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionTask3
implements Runnable
{
    final Audio123836 activity;
    final ScrollView scrollView;
    
    ScrollToPositionTask3(Audio123836 audio, ScrollView view)
    {
        activity = audio;
        scrollView = view;
    }
    
    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
