/*
 * A self-rescheduling progress tick: it copies the service position into the progress bar and time
 * label, then reposts itself on the bar after 1000 ms while the service is playing. Ticks stop
 * once playback halts and need a fresh post to resume.
 */
package com.fennora.faridlatrach;

final class ProgressUpdater implements Runnable {
    final Audio123827 activity;

    ProgressUpdater(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.progressBar != null) {
                int current = this.activity.audioService.getPosition();
                // A position of -1 is treated as none: the label shows 0:00 instead of a formatted
                // time.
                if (current != -1) {
                    this.activity.progressBar.setProgress(current);
                    this.activity.setCurrentTime(TimeFormatter.format(current));
                } else {
                    this.activity.progressBar.setProgress(current);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
