/*
 * Sets Audio123706's seek bar and current-time text from the playback position. While the service
 * is playing, it reposts the activity's positionUpdater on the seek bar 1000 ms later. It does
 * nothing without a service or a seek bar.
 */
package com.fennora.faridlatrach;

final class ProgressUpdater706 implements Runnable {
    final Audio123706 activity;

    ProgressUpdater706(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progress = this.activity.audioService.getPosition();
                // A position of -1 is still written to the bar, but the text shows 0:00 instead of
                // a formatted time.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setTimeCurrent(TimeFormatter.format(progress));
                } else {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setTimeCurrent("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
                }
            }
        }
    }
}
