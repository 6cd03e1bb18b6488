package com.fennora.faridlatrach;

/**
 * Audio123810's play head updater: moves the seek bar and the time every second while playing.
 */
final class Audio123810ProgressRunnable implements Runnable {

    final Audio123810 audio;

    Audio123810ProgressRunnable(Audio123810 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            // -1 (no position yet) shows as 0:00.
            if (position != -1) {
                audio.seekBar.setProgress(position);
                audio.setTimeCurrent(Audio123810.formatTime(position));
            } else {
                audio.seekBar.setProgress(0);
                audio.setTimeCurrent("0:00");
            }
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
