package com.fennora.faridlatrach;

/**
 * Audio123816's play head updater: moves the seek bar and the time every second while playing.
 */
final class Audio123816ProgressUpdater implements Runnable {

    final Audio123816 audio;

    Audio123816ProgressUpdater(Audio123816 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            // -1 (no position yet) shows as 0:00.
            if (position != -1) {
                audio.seekBar.setProgress(position);
                audio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                audio.seekBar.setProgress(0);
                audio.setCurrentTimeText("0:00");
            }
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
