/*
 * Each run shows or hides the current-time view according to fetchingInfo and then flips the flag,
 * so repeated runs make the label blink; with no view, nothing changes.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class CursorBlinkRunnable implements Runnable {
    final Audio123695 activity;

    CursorBlinkRunnable(final Audio123695 a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.fetchingInfo) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.fetchingInfo = !this.activity.fetchingInfo;
        }
    }
}
