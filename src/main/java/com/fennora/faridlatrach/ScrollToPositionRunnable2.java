package com.fennora.faridlatrach;

import android.widget.ScrollView;

// Runnable: scrolls the track-info dialog to the saved scroll position.
final class ScrollToPositionRunnable2 implements Runnable {
	final Audio123822 audio;
	final ScrollView scrollView;

	ScrollToPositionRunnable2(Audio123822 audio, ScrollView scrollview) {
		this.audio = audio;
		scrollView = scrollview;
	}

	/**
	 * Only the vertical offset is restored; the horizontal scroll is always reset to 0.
	 */
	public final void run() {
		scrollView.scrollTo(0, audio.scrollY);
	}
}
