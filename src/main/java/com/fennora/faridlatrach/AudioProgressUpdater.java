/*
 * Updates the Audio122635 seek bar and elapsed-time text from the audio service's position. It
 * posts the player's progressUpdater again after 1000 ms while the service reports playing. It
 * returns at once if the service or the seek bar is null.
 */
package com.fennora.faridlatrach;

final class AudioProgressUpdater implements Runnable {
    final Audio122635 player;

    AudioProgressUpdater(Audio122635 audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        if (this.player.audioService == null) {
            return;
        }
        if (this.player.seekBar != null) {
            int elapsed = this.player.audioService.getPosition();
            if (elapsed != -1) {
                this.player.seekBar.setProgress(elapsed);
                this.player.setCurrentTime(TimeFormatter.format(elapsed));
            } else {
                // When the position is -1, that value is still set on the seek bar, but the text
                // shows 0:00.
                this.player.seekBar.setProgress(elapsed);
                this.player.setCurrentTime("0:00");
            }
            if (this.player.audioService.isPlaying()) {
                this.player.seekBar.postDelayed(this.player.progressUpdater, 1000);
            }
        }
    }
}
