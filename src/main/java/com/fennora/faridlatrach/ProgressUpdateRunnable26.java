/*
 * Updates the seek bar and time label from the audio service position. While the service is
 * playing it posts audio.progressRunnable again after 1000 ms, so polling ends once playback
 * stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable26 implements Runnable {
    final Audio123717 audio;

    ProgressUpdateRunnable26(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        String text;
        int position;

        if (audio.audioService == null) {
            return;
        }
        if (audio.seekBar != null) {
            position = audio.audioService.getPosition();
            // A position of -1 is still written to the seek bar, but the label shows 0:00 in place
            // of a formatted time.
            if (position != -1) {
                audio.seekBar.setProgress(position);
                text = TimeFormatter.format(position);
                audio.setCurrentTime(text);
            } else {
                audio.seekBar.setProgress(position);
                audio.setCurrentTime("0:00");
            }

            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.progressRunnable, 1000);
            }
        }
    }
}
