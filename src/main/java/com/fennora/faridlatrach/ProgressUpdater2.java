/*
 * Pushes the service's playback position into the seek bar and time label, then reposts
 * activity.progressUpdater after 1000 ms for as long as playback runs.
 */
package com.fennora.faridlatrach;

final class ProgressUpdater2 implements Runnable {

  final Audio123828 activity;

  @Override
  public final void run() {

    if (activity.audioService != null) {

      if (activity.seekBar != null) {

        int pos = activity.audioService.getPosition();

        // A position of -1 is still passed to the seek bar, but the label shows "0:00".
        if (pos != -1) {

          activity.seekBar.setProgress(pos);

          String timeText = TimeFormatter.format(pos);
          activity.setCurrentTime(timeText);
        } else {
          activity.seekBar.setProgress(pos);
          activity.setCurrentTime("0:00");
        }

        // When playback is not running, no repost is made, so updates stop until the runnable is
        // posted again.
        if (activity.audioService.isPlaying()) {
          activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
        }
      }
    }
  }

  ProgressUpdater2(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}
