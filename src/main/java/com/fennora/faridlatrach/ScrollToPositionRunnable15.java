/*
 * Scrolls the given scroll view to the activity's saved track-info offset, at horizontal position
 * 0. It reads mInfoScrollY when it runs, not when it is created.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable15 implements Runnable {
	final Audio123715 activity;
	final ScrollView scrollView;


	ScrollToPositionRunnable15(Audio123715 activity, ScrollView scrollview) {
		this.activity = activity;
		scrollView = scrollview;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.mInfoScrollY);
	}
}
