/*
 * Sets the seek bar and elapsed time from the player service's position, and posts
 * audio.progressUpdater again after 1000 ms while playing, so the updates stop once playback ends.
 */
package com.fennora.faridlatrach;

final class ProgressUpdater5 implements Runnable {

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }

    final Audio123842 audio;

    ProgressUpdater5(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
