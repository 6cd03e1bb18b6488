/*
 * Moves the seek bar and current-time text to the service's position. While the service is
 * playing, it re-posts the activity's progressUpdater one second later. Updates therefore stop on
 * their own once playback stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable8 implements Runnable {
    final Audio123834 audio;

    ProgressUpdateRunnable8(Audio123834 activity) {
        audio = activity;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int pos = audio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the time text shows 0:00
                // instead of a formatted value.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
