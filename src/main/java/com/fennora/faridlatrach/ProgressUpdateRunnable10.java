/*
 * Copies the player's position into the seek bar and the time label. It reposts itself every 1000
 * ms while the service is playing; once playback stops, the loop ends until the runnable is posted
 * again.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable10 implements Runnable {
    final Audio123845 activity;

    ProgressUpdateRunnable10(Audio123845 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio123845.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
