package com.fennora.faridlatrach;

import android.view.View;

// Runnable that toggles the timeCurrentView between VISIBLE and INVISIBLE
// to produce a blinking effect.
final class BlinkRunnable4 implements Runnable {
	final Audio123824 audio;

	BlinkRunnable4(Audio123824 audio) {
		this.audio = audio;
	}

	/**
	 * Each run flips visibility once, so repeated posts produce the blink. With a null view,
	 * nothing changes, including pendingFlag.
	 */
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.pendingFlag) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.pendingFlag = !audio.pendingFlag;
		}
	}
}
