/*
 * Restores the track info dialog's scroll. It is posted to the scroll view, and it moves the view
 * vertically to the activity's saved trackInfoScrollY, with x kept at 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class Audio123709ScrollToPositionRunnable implements Runnable {
final ScrollView scrollView;
final Audio123709 activity;

Audio123709ScrollToPositionRunnable(Audio123709 audio, ScrollView scrollview)
{
	activity = audio;
    scrollView = scrollview;
}

public final void run()
{
    scrollView.scrollTo(0, activity.trackInfoScrollY);
}
}
