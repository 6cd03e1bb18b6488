package com.fennora.faridlatrach;

/**
 * Updates the play progress of Audio123714 while the player plays.
 */
final class ProgressUpdateRunnable24 implements Runnable {
    final Audio123714 audio;

    ProgressUpdateRunnable24(final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Checks
        if (audio.audioService == null) {
            // Without a service the loop ends and is not reposted.
            return;
        }

        if (audio.seekBar == null) {
            return;
        }

        // Get current position in the stream
        final int pos = 
            audio.audioService.getPosition();

        // A position of -1 means none is known. The bar still receives -1 and the text is fixed at
        // 0:00.
        if (pos != -1) {
            // There is progress
            audio.seekBar.setProgress(pos);

            // Update text with position
            audio.setPositionText(
                TimeFormatter.format(pos));
        }
        else {
            // No position is known.
            audio.seekBar.setProgress(pos);

            // Set text progress to 0
            audio.setPositionText("0:00");
        }

        // If player is playing then repost after 1 sec
        if (audio.audioService.isPlaying()) {
            // The runnable reposts only while playing, once every 1000 ms, so pausing ends the
            // loop. It restarts only when progressUpdater is posted again from elsewhere.
            audio.seekBar.postDelayed(audio.progressUpdater, 1000);
        }
    }
}
