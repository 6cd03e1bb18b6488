/*
 * Copies the player's position into the seek bar and the current-time label. While the player is
 * playing, it posts activity.progressUpdater on the seek bar again after 1000 ms, which keeps the
 * display updating once a second.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateTask implements Runnable {

    final Audio123818 activity;

    ProgressUpdateTask(Audio123818 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setTimeCurrent(TimeFormatter.format(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // The polling stops once playback stops and has to be posted again to resume.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            }
        }
    }
}
