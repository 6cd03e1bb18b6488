package com.fennora.faridlatrach;

/**
 * Moves Audio122342's seek bar and current time to the player's position, again every second
 * while the player plays.
 */
final class Audio122342ProgressRunnable implements Runnable {
   final Audio122342 activity;

   Audio122342ProgressRunnable(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if (activity.audioService != null && activity.seekBar != null) {
         int position = activity.audioService.getPosition();

         if (position != -1) {
            activity.seekBar.setProgress(position);
            activity.setCurrentTimeText(TimeFormatter.format(position));
         }
         else {
            activity.seekBar.setProgress(0);
            activity.setCurrentTimeText("0:00");
         }

         if (activity.audioService.isPlaying()) {
            activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
         }
      }
   }
}
