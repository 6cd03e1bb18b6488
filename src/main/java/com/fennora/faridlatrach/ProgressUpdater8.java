/*
 * Sets Audio123705's seek bar and current-time text from the playback position. While the service
 * plays, it posts the activity's seekUpdater on the seek bar again 1000 ms later. It does nothing
 * without a service or a seek bar.
 */
package com.fennora.faridlatrach;

final class ProgressUpdater8 implements Runnable {
    final Audio123705 activity;

    ProgressUpdater8(Audio123705 audio123705) {
        this.activity = audio123705;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                // For -1 the bar still receives -1, but the text reads 0:00 rather than a
                // formatted time.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
                }
            }
        }
    }
}
