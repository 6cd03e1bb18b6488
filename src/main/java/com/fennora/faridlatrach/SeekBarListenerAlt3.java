/*
 * Handles user drags on Audio123850's seek bar: the time text always follows the thumb, but the
 * service seeks only when isPlayingPlaylist is true.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListenerAlt3
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio123850 audio;

  SeekBarListenerAlt3(Audio123850 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress set by code, such as by the position updater, arrives with fromUser false and is
    // ignored.
    if ((fromUser) && (this.audio.audioService != null))
    {
      if (this.audio.isPlayingPlaylist())
        this.audio.audioService.seekTo(progress);
      this.audio.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
