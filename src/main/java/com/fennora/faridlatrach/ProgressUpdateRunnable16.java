/*
 * Copies the service's playback position into the seek bar and the current-time text, then reposts
 * the activity's progressUpdater one second later while the service is playing, so updates stop
 * once playback stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable16 implements Runnable {
    ProgressUpdateRunnable16(Audio122341 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00 instead
                // of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(Audio122341.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                // When not playing no repost happens, so a new post is needed to resume updates.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }

    final Audio122341 activity;
}
