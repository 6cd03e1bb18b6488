/*
 * Toggles the current-time view between visible and hidden on each run. parent.allowMetadata sets
 * the phase: true shows the view, false hides it, and then the flag is inverted.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class Audio123819BlinkTask implements Runnable {
    Audio123819BlinkTask(Audio123819 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // With no view the flag is left unchanged, so the next run starts from the same phase.
        if (this.parent.timeCurrentView != null) {
            if (this.parent.allowMetadata) {
                this.parent.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.parent.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            this.parent.allowMetadata = !this.parent.allowMetadata;
        }
    }

    final Audio123819 parent;
}
