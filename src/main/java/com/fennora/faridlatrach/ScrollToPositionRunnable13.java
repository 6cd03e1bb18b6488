/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading the offset when
 * run rather than when constructed.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable13 implements Runnable {
final ScrollView scrollView;
final Audio123708 activity;

ScrollToPositionRunnable13(Audio123708 audio, ScrollView scrollview)
{
	activity = audio;
    scrollView = scrollview;
}

public final void run()
{
    scrollView.scrollTo(0, activity.trackInfoScrollY);
}
}
