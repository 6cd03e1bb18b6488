/*
 * Keeps the Audio122636 seek bar and elapsed-time text in step with the audio service's position.
 * While the service reports playing, it posts the player's seekBarUpdater again after 1000 ms.
 * Nothing happens when the service or the seek bar is null.
 */
package com.fennora.faridlatrach;

final class AlternateProgressUpdater implements Runnable {
    final Audio122636 player;

    AlternateProgressUpdater(Audio122636 audio) {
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
                // A position of -1 still goes to the seek bar unchanged, while the text is reset
                // to 0:00.
                this.player.seekBar.setProgress(elapsed);
                this.player.setCurrentTime("0:00");
            }
            if (this.player.audioService.isPlaying()) {
                this.player.seekBar.postDelayed(this.player.seekBarUpdater, 1000);
            }
            return;
        }
    }
}
