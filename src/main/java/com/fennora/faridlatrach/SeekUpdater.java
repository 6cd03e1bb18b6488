/*
 * Refreshes Audio123710's seek bar and time label from the service position, then reposts one
 * second later only while the service plays, so playback stopping ends the chain.
 */
package com.fennora.faridlatrach;

/**
 * Audio123710's once-a-second refresh of the SeekBar and the current time while playing.
 */
final class SeekUpdater implements Runnable {

    final Audio123710 audio;

    SeekUpdater(Audio123710 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.audioService != null && this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            // A position of -1 resets the bar and shows 0:00; otherwise, for example, 83000 ms
            // sets the bar to 83000 and shows 1:23.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.audio.seekBar.setProgress(0);
                this.audio.setCurrentTime("0:00");
            }
            if (this.audio.audioService.isPlaying()) {
                // The repost uses whatever runnable the activity's seekUpdater field holds.
                this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
            }
        }
    }
}
