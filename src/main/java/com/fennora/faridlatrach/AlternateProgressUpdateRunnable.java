/*
 * Copies the playback service's position into the seek bar and the current-time text. While the
 * service is playing, it reposts the activity's seekBarUpdater one second later, so updates stop
 * once playback pauses or stops.
 */
package com.fennora.faridlatrach;

final class AlternateProgressUpdateRunnable implements Runnable {
    final Audio123716 activity;

    AlternateProgressUpdateRunnable(Audio123716 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int current = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (current != -1) {
                    activity.seekBar.setProgress(current);
                    activity.setCurrentTimeText(TimeFormatter.format(current));
                } else {
                    activity.seekBar.setProgress(current);
                    activity.setCurrentTimeText("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
                }
            } else {
                // Without a seek bar nothing is updated or rescheduled.
            }
        }
    }
}
