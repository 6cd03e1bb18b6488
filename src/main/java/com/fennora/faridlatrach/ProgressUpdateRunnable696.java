/*
 * Copies the service's playback position to the seek bar and time label, then posts
 * progressUpdater again after 1000 ms while the service is playing, so the updates stop once
 * playback pauses or stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable696 implements Runnable {
    final Audio123696 activity;

    ProgressUpdateRunnable696(final Audio123696 a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int i = this.activity.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label shows "0:00" rather than a
                // formatted -1.
                if (i != -1) {
                    this.activity.seekBar.setProgress(i);
                    this.activity.setCurrentTime(Audio123696.formatTime(i));
                } else {
                    this.activity.seekBar.setProgress(i);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
