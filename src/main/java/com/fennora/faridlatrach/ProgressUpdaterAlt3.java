/*
 * Runnable that copies the service's playback position to Audio123699's seek bar and time text.
 * While playing it re-posts activity.progressUpdater one second later, so the display ticks each
 * second until playback stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdaterAlt3 implements Runnable {

    final Audio123699 activity;

    ProgressUpdaterAlt3(Audio123699 audio) {
        activity = audio;
    }

    @Override
    public void run() {
        // With no service, nothing updates and no repost is scheduled, which ends the loop.
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // a position of -1 is shown as 0:00
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                // The chain continues only while activity.progressUpdater refers to this runnable.
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}
