/*
 * Each run sets currentTimeView visible or invisible according to debugEnabled and then flips the
 * flag, so runs alternate. Without a view, the flag is left unchanged.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class VisibilityToggleRunnableAlt implements Runnable {
    final Audio123738 activity;

    VisibilityToggleRunnableAlt( final Audio123738 activity ) {
        this.activity = activity;
    }

    public final void run() {
        if( this.activity.currentTimeView != null ) {
            if( this.activity.debugEnabled ) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flip follows the update, so true makes the view visible now and invisible on the
            // next run.
            this.activity.debugEnabled = !this.activity.debugEnabled;
        }
    }
}
