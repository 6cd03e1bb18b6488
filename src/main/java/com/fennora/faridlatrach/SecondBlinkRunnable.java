/*
 * Each run flips the Audio123836 blink view between visible and invisible, so posting it
 * repeatedly makes the view blink; a null view leaves both view and flag unchanged.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class SecondBlinkRunnable implements Runnable {
    /**
     * The Audio123836.
     */
    final Audio123836 activity;
    
    /**
     * Instantiates a new blink runnable.
     *
     * @param activity the Audio123836
     */
    SecondBlinkRunnable(final Audio123836 activity) {
        this.activity = activity;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // Flipping after setVisibility means the flag holds the state the next run will apply.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
