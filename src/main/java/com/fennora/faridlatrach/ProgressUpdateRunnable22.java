package com.fennora.faridlatrach;

/**
 * Progress update runnable for the player activity.
 * Updates the seek bar and current time text based on the audio service position.
 */
final class ProgressUpdateRunnable22 implements Runnable {
    final Audio123833 audio;

    ProgressUpdateRunnable22(Audio123833 activity) {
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
                audio.setCurrentTimeText(timeStr);
            } else {
                audio.seekBar.setProgress(position);
                audio.setCurrentTimeText("0:00");
            }
            // The runnable reposts itself only while the service is playing. After a pause or stop
            // it must be posted again from outside.
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
