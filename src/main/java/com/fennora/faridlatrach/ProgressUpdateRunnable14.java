/*
 * Copies the playback position into the seek bar and time label, then posts progressUpdater again
 * after 1000 ms while the service is playing, so updates stop once playback does.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable14 implements Runnable {


    ProgressUpdateRunnable14(Audio123852 audio_fs) {
        this.audio = audio_fs;
    }
    

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int pos = audio.audioService.getPosition();
                // A position of -1 still reaches the seek bar, but the label shows 0:00 rather
                // than a formatted -1.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent(TimeFormatter.format(pos));
                }
                else {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent("0:00");
                }
    
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }
    

          private final Audio123852 audio;

}
