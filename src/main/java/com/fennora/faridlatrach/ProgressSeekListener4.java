/*
 * Handles seek bar changes. Only user-made changes with a bound service count: they seek only
 * while isPlayingPlaylist is true, but the current-time text is updated either way. Touch start
 * and stop do nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener
{
  final Audio123840 audio;

  ProgressSeekListener4(final Audio123840 audio) {
    this.audio = audio;
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if(fromUser && audio.audioService!=null) {
      if(audio.isPlayingPlaylist()) {
        audio.audioService.seekTo(progress);
      }
      audio.setTimeCurrent(TimeFormatter.format(progress));
    }
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
