/*
 * Copies the service's playback position into the seek bar and current-time label. While the
 * service is playing, it reposts the activity's progressUpdater after 1000 ms, so updates continue
 * only during playback.
 */
package com.fennora.faridlatrach;

 final class PlaybackProgressUpdater implements Runnable {
    PlaybackProgressUpdater(Audio122033 audio122033) {
        this.activity = audio122033;
    }

    @Override
    public final void run() {
        int n;
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            n = this.activity.audioService.getPosition();
            // A position of -1 is still written to the seek bar, but the label shows 0:00.
            if (n != -1) {
                this.activity.seekBar.setProgress(n);
                this.activity.setCurrentTime(TimeFormatter.format(n));
            } else {
                this.activity.seekBar.setProgress(n);
                this.activity.setCurrentTime("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                return;
            }
        }
    }

    final Audio122033 activity;
}
