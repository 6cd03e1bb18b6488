/*
 * Pushes the service's playback position into the seek bar and time label, and reposts seekUpdater
 * every 1000 ms only while playing, so the loop ends when playback stops or pauses.
 */
package com.fennora.faridlatrach;

final class SecondaryProgressUpdateRunnable implements Runnable {


    SecondaryProgressUpdateRunnable(Audio123853 audio_fs) {
        this.audio = audio_fs;
    }
    

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int pos = audio.audioService.getPosition();
                // For a position of -1 the bar still receives -1, while the label shows 0:00
                // instead of formatting the negative value.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent(Audio123853.formatTime(pos));
                }
                else {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent("0:00");
                }
    
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            }
        }
    }
    

          private final Audio123853 audio;

}
