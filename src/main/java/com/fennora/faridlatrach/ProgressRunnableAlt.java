/*
 * Copies the service's playback position into the seek bar and current-time label of Audio123844.
 * While playing, it reposts the activity's progressUpdater after 1000 ms, so the display updates
 * once a second.
 */
package com.fennora.faridlatrach;

final class ProgressRunnableAlt implements Runnable {
    final Audio123844 audio;

    ProgressRunnableAlt(Audio123844 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // For -1 the bar still receives -1 but the label reads 0:00 rather than a
                // formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // If the service is paused or stopped, nothing is posted and the loop stops until
                // progressUpdater is posted anew.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar nothing is reposted.
        }
    }
}
