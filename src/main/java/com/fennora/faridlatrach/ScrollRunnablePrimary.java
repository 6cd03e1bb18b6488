/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, with the horizontal
 * offset held at 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnablePrimary implements Runnable {
	final Audio123721 audio;
	final ScrollView scrollView;
	
	ScrollRunnablePrimary(Audio123721 audio, ScrollView scrollView){
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
