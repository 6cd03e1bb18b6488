/*
 * Scrolls the given ScrollView to horizontal 0 and the vertical offset held in
 * audio.trackInfoScrollY, read at the moment it runs.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {

	final Audio123803 audio;

	final ScrollView view;
	
	ScrollToBottomRunnable(Audio123803 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
