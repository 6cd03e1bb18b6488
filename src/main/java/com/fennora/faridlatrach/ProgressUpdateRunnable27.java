/*
 * Runnable that copies the player's position into the seek bar and the current-time text, then
 * posts the next update a second later while playback continues.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable27 implements Runnable {
    final Audio123718 audio;

    ProgressUpdateRunnable27(Audio123718 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService == null) {
            return;
        }
        if (this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            // A position of -1 is still written to the seek bar, but the time text shows 0:00
            // instead of a formatted value.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime("0:00");
            }
            // The next tick goes through positionUpdater on the seek bar. When the player is not
            // playing, nothing is posted and updates stop.
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
                return;
            }
            return;
        }
        // Without a seek bar nothing is refreshed, and no repost happens.
    }
}
