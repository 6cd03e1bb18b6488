/*
 * Refreshes the seek bar and the current-time text of Audio123850 from the service's position.
 * While playing, it reposts audio.positionUpdater one second later, and the loop ends when
 * playback stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnableAlt2
  implements Runnable
{
  final Audio123850 audio;

  ProgressUpdateRunnableAlt2(Audio123850 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    // With no service or no seek bar nothing happens and no repost is scheduled.
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int position = this.audio.audioService.getPosition();
        // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of a
        // formatted -1.
        if (position != -1)
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTimeText(TimeFormatter.format(position));
        }
        else
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTimeText("0:00");
        }
        // Keep updating once a second while playing
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
      }
      else
      {
      }
    }
  }
}
