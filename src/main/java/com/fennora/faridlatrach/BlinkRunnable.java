/*
 * Each run shows the current-time view if blinkVisible is set and hides it otherwise, then flips
 * the flag, so repeated runs make it blink.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable implements Runnable {

	final Audio123804 audio;
	
	BlinkRunnable(Audio123804 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		
		if (audio.timeCurrentView != null) {
			
			if (audio.blinkVisible) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
				
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			// The flag is flipped only when the view exists, so runs while it is null leave it
			// unchanged.
			audio.blinkVisible = !audio.blinkVisible;
		}
		
	}
}
