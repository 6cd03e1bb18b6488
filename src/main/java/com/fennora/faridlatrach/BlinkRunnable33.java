package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable33 implements Runnable {
	final Audio123722 activity;
	
	BlinkRunnable33(Audio123722 activity){
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Alternates the time view between shown and hidden on each run
		if (activity.currentTimeView != null) {
			// seekBarTracking also serves as the blink phase. Each run flips it, so two runs make
			// one blink.
			if (activity.seekBarTracking) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.seekBarTracking = !activity.seekBarTracking;
		}
	}
}
