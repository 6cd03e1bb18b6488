package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Audio123805: scrolls the track info text to its saved position once it is laid out.
 */
final class Audio123805ScrollRestoreRunnable implements Runnable {

	final Audio123805 activity;
	final ScrollView scrollView;

	Audio123805ScrollRestoreRunnable(Audio123805 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
