/*
 * Shows the player's position on the seek bar and in the time text and, while playing, posts
 * activity.progressRunnable again after 1000 ms.
 */
package com.fennora.faridlatrach;

final class MainProgressUpdater
  implements Runnable
{
  final Audio123720 activity;
  
  MainProgressUpdater(Audio123720 paramAudio123720)
  {
    activity = paramAudio123720;
  }
  
  @Override
  public final void run()
  {
    if (activity.audioService != null) {
      if (activity.seekBar != null)
      {
        int i = activity.audioService.getPosition();
        // A position of -1 still reaches setProgress, but the text reads 0:00.
        if (i != -1)
        {
          activity.seekBar.setProgress(i);
          activity.setCurrentTimeText(TimeFormatter.format(i));
        }
        else
        {
          activity.seekBar.setProgress(i);
          activity.setCurrentTimeText("0:00");
        }
        if (activity.audioService.isPlaying()) {
          activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
        }
      }
    }
  }
}
