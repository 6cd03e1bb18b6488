/*
 * Scrolls the given view to the activity's trackInfoScrollY offset, with x fixed at 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
    final  Audio123835 activity;
    final ScrollView scrollView;

     ScrollRunnable2(Audio123835 outer, ScrollView scrollview)
    {
        activity  = outer;
        scrollView = scrollview;
    }

	@Override
	public void run() {
		// The offset is read when the runnable runs, not when it is built.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
		
	}
}
