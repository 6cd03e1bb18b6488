/*
 * Scrolls the given ScrollView to x 0 and Audio122637's saved trackInfoScrollY, which is the top
 * when that value is 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToEndRunnable23
    implements Runnable {
	final ScrollView scrollView;
	final Audio122637 audioActivity;
	
	ScrollToEndRunnable23(Audio122637 audioactivity, ScrollView scrollview) {
		audioActivity = audioactivity;
		scrollView = scrollview;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
	}
}
