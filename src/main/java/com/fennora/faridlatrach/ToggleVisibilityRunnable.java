/*
 * Runnable that switches the current-time view between visible and invisible on each run, with
 * pendingRestore as the toggle state.
 */
package com.fennora.faridlatrach;

final class ToggleVisibilityRunnable implements Runnable {
    final Audio123718 audio;

    ToggleVisibilityRunnable(Audio123718 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean fallback = false;
        if (this.audio.currentTimeView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout space while
            // hidden.
            if (this.audio.pendingRestore) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            Audio123718 audio2 = this.audio;
            // The flag is inverted: true shows the view and becomes false, so the next run hides
            // it.
            if (!this.audio.pendingRestore) {
                fallback = true;
            }
            audio2.pendingRestore = fallback;
        }
    }
}
