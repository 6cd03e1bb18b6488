/*
 * Scrolls the given ScrollView vertically to the activity's infoScrollY, with the horizontal
 * offset held at 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnableSecondary implements Runnable {
	final Audio123722 audio;
	final ScrollView scrollView;
	
	ScrollRunnableSecondary(Audio123722 audio, ScrollView scrollView){
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.infoScrollY);
	}
}
