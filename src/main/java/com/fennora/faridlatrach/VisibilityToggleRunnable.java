/*
 * Each run sets timeCurrentView visible or invisible according to unusedFlag and then flips the
 * flag, so runs alternate. With no view, the flag stays unchanged.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    final Audio123737 activity;

    VisibilityToggleRunnable( final Audio123737 activity ) {
        this.activity = activity;
    }

    public final void run() {
        if( this.activity.timeCurrentView != null ) {
            if( this.activity.unusedFlag ) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Because the flip comes after the update, true shows the view now and hides it on the
            // next run.
            this.activity.unusedFlag = !this.activity.unusedFlag;
        }
    }
}
