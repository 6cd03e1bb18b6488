/*
 * Each run flips the activity's current-time view between visible and invisible, so repeated runs
 * make it blink.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
	final  Audio123835 activity;
	
	 BlinkRunnable10(Audio123835 outer) {
		this.activity = outer;
	}

	@Override
	public void run() {
		if (this.activity.currentTimeView != null) {
            if (this.activity.loadingInfo) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only after it is used, so runs alternate; a null view leaves the flag
            // unchanged.
            this.activity.loadingInfo = !this.activity.loadingInfo;
        }
	}
	
}
