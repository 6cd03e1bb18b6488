/*
 * Shows the player's position on the seek bar and in the time text and, while playing, posts
 * activity.progressUpdater again after 1000 ms.
 */
package com.fennora.faridlatrach;

final class SecondaryProgressUpdater
  implements Runnable
{
  final Audio123721 activity;
  
  SecondaryProgressUpdater(Audio123721 paramAudio123721)
  {
    activity = paramAudio123721;
  }
  
  @Override
  public final void run()
  {
    if (activity.audioService != null) {
      if (activity.seekBar != null)
      {
        int i = activity.audioService.getPosition();
        // A position of -1 is still passed to setProgress, but the text shows 0:00.
        if (i != -1)
        {
          activity.seekBar.setProgress(i);
          activity.setCurrentTime(TimeFormatter.format(i));
        }
        else
        {
          activity.seekBar.setProgress(i);
          activity.setCurrentTime("0:00");
        }
        if (activity.audioService.isPlaying()) {
          activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
        }
      }
    }
  }
}
