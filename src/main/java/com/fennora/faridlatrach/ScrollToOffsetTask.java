/*
 * Scrolls the given ScrollView to x=0 and Audio123837's trackInfoScrollY. The offset is read when
 * the task runs, not when it is built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToOffsetTask
implements Runnable
{
    final Audio123837 activity;
    final ScrollView scrollView;
    
    ScrollToOffsetTask(Audio123837 audio, ScrollView view)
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
