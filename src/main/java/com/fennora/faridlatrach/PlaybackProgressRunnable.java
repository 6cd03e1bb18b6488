/*
 * Copies the service's playback position to Audio123724's seek bar and time label. While the
 * service is playing, it posts audio.progressRunnable again after 1000 ms, so the updates stop
 * once playback stops.
 */
package com.fennora.faridlatrach;

final class PlaybackProgressRunnable implements Runnable {
    PlaybackProgressRunnable(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted -1.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // Reposting goes through the seek bar's handler and only while playing.
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            }
        }
    }

    final Audio123724 audio;
}
