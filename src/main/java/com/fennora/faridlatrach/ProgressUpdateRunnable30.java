/*
 * Copies the player's position to the seek bar and the current-time label. While the player is
 * playing, it posts the activity's progressRunnable on the seek bar again after 1000 ms. Without a
 * service or a seek bar, nothing is updated and nothing is posted.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable30 implements Runnable {

    final Audio123730 audio;

    ProgressUpdateRunnable30(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // A position of -1 is still written to the seek bar as progress, but the label
                // shows 0:00.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
