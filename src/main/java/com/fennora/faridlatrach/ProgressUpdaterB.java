/*
 * Copies the service's playback position to the seek bar and current-time label, reposting
 * activity.progressRunnable every 1000 ms while playing.
 */
package com.fennora.faridlatrach;

final class ProgressUpdaterB implements Runnable {

  final Audio123829 activity;

  @Override
  public final void run() {

    if (activity.audioService != null) {

      if (activity.seekBar != null) {

        int pos = activity.audioService.getPosition();

        // A position of -1 still goes to the seek bar, while the label reads "0:00".
        if (pos != -1) {

          activity.seekBar.setProgress(pos);

          String timeText = TimeFormatter.format(pos);
          activity.setTimeCurrent(timeText);
        } else {
          activity.seekBar.setProgress(pos);
          activity.setTimeCurrent("0:00");
        }

        // A stopped or paused service ends the cycle until something posts the runnable again.
        if (activity.audioService.isPlaying()) {
          activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
        }
      }
    }
  }

  ProgressUpdaterB(Audio123829 audioScreen) {
    activity = audioScreen;
  }
}
