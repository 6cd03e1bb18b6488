/*
 * Each run shows or hides the Audio123709 current-time view according to pendingTrackInfo, making
 * the time display blink over repeated runs.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnableAlt7 implements Runnable {
	final Audio123709 activity;

	BlinkRunnableAlt7(Audio123709 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.pendingTrackInfo) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag is inverted after it is read, so the next run applies the opposite
			// visibility.
			activity.pendingTrackInfo = !activity.pendingTrackInfo;
		}
	}
}
