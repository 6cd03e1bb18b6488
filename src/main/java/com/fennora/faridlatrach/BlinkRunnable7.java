/*
 * Each run flips the current-time view between visible and invisible, using metadataEnabled as the
 * toggle so repeated runs make it blink; while the view is null, nothing changes.
 */
package com.fennora.faridlatrach;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view.
 */
final class BlinkRunnable7 implements Runnable {
    final Audio123830 audio;

    BlinkRunnable7(Audio123830 audio) {
        this.audio = audio;
    }

	@Override
	public void run() {
		if (audio.timeCurrentView != null) {
			if (audio.metadataEnabled) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.metadataEnabled = !audio.metadataEnabled;
		}
	}
}
