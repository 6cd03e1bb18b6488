/*
 * Sets the seek bar and time label from the service's playback position. While the service is
 * playing, it posts the activity's progressUpdater again after 1000 ms. It stops reposting once
 * playback stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable11 implements Runnable {
    final Audio123848 activity;

    ProgressUpdateRunnable11(Audio123848 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 shows the time as 0:00.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime(Audio123848.formatTime(position));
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
