package com.fennora.faridlatrach;

/**
 * Audio123703's progress runnable: shows the service's position on the seek bar and the current
 * time, and runs again one second later while the service plays.
 */
final class ProgressTick
    implements Runnable {
    final Audio123703 activity;

    ProgressTick(Audio123703 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 (no prepared track) shows 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(0);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}
