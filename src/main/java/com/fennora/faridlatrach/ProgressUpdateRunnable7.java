package com.fennora.faridlatrach;

/**
 * Runnable that polls the media player for its current position
 * and updates the seek bar and time display.
 * Posts the progress runnable again after a second while the player is playing.
 */
final class ProgressUpdateRunnable7 implements Runnable {
    final Audio123832 audio;

    ProgressUpdateRunnable7(Audio123832 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        // Without a bound service nothing is polled and the runnable is not posted again.
        if (audio.audioService == null) return;

        if (audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            // When getPosition returns -1, the text shows "0:00" instead of a formatted time.
            if (position != -1) {
                audio.seekBar.setProgress(position);
                String timeStr = TimeFormatter.format(position);
                audio.setTimeCurrent(timeStr);
            } else {
                audio.seekBar.setProgress(position);
                audio.setTimeCurrent("0:00");
            }
            // The runnable reposts itself only while the service is playing. After a pause or stop
            // it must be posted again from outside.
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            }
        }
    }
}
