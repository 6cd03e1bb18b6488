/*
 * Copies the player's position into Audio122633's seek bar and current-time text. It then reposts
 * itself one second later, but only while the service is playing, so the chain ends once playback
 * pauses or stops.
 */
package com.fennora.faridlatrach;

/**
 * Moves Audio122633's seek bar and current time to the player's position, again every second while the
 * player plays.
 */
final class Audio122633PositionUpdater implements Runnable {
    final Audio122633 activity;

    Audio122633PositionUpdater(Audio122633 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service or seek bar nothing is updated and no repost happens.
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();

            // A position of -1 shows as 0:00 with the bar at the start.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            }
            else {
                activity.seekBar.setProgress(0);
                activity.setCurrentTime("0:00");
            }

            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
