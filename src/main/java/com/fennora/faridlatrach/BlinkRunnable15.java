/*
 * Toggles the activity's blink view between visible and invisible on each run by flipping the
 * shared blinkVisible flag. A null view makes the run do nothing.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable15 implements Runnable {
    final Audio123845 activity;

    BlinkRunnable15(Audio123845 activity) {
        this.activity = activity;
    }

    public final void run() {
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
