package com.fennora.faridlatrach;

import android.view.View;

/**
 * Applies the current flag and then flips it, so successive runs alternate visible and invisible.
 * Does nothing while blinkView is null.
 */
final class BlinkRunnable10 implements Runnable {
	final  Audio123835 activity;
	
	 BlinkRunnable10(Audio123835 outer) {
		this.activity = outer;
	}

	@Override
	public void run() {
		if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
	}
	
}
