/*
 * Scrolls the given ScrollView to the Audio123804 activity's trackInfoScrollY, with x fixed at
 * zero; the offset is read when the runnable runs, not when it is built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class Audio123804ScrollRestoreRunnable implements Runnable {

	final Audio123804 audio;

	final ScrollView view;
	
	Audio123804ScrollRestoreRunnable(Audio123804 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
