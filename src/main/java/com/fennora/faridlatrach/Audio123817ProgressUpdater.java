package com.fennora.faridlatrach;

/**
 * Audio123817's play head updater: moves the seek bar and the time every second while playing.
 */
final class Audio123817ProgressUpdater implements Runnable {

    final Audio123817 activity;

    Audio123817ProgressUpdater(Audio123817 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // -1 (no position yet) shows as 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(0);
                activity.setCurrentTimeText("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}
