package com.fennora.faridlatrach;

final class ProgressUpdateRunnable31 implements Runnable {

    final Audio123734 player;

    ProgressUpdateRunnable31(Audio123734 audio) {
        this.player = audio;
    }

    /**
     * Keeps refreshing the position of the seek bar.
     */
    @Override
    public final void run() {
        int miliseconds;

        // Without an audio service nothing is updated and no repost happens. Otherwise it reposts
        // itself every 1000 ms only while playing.
        if (player.audioService != null) {
            // Without a seek bar the loop ends here.
            if (player.seekBar == null) {
                return;
            }

            miliseconds = player.audioService.getPosition();

            // For -1 the bar still receives -1, but the text shows 0:00 instead of a formatted
            // time.
            if (miliseconds != -1) {
                // Update the seek bar and the time values.
                player.seekBar.setProgress(miliseconds);
                player.setCurrentTimeText(TimeFormatter.format(miliseconds));
            }
            else {
                // Reset the values to default.
                player.seekBar.setProgress(miliseconds);
                player.setCurrentTimeText("0:00");
            }

            // If playing, update again in a second.
            if (player.audioService.isPlaying())
                player.seekBar.postDelayed(player.seekUpdater, 1000);
        }
    }
}
