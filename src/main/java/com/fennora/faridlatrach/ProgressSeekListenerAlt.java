/*
 * Handles seek bar changes. Only user-made changes with a bound service count: they seek only
 * while isPlaylistPlaying is true, but the current-time text is updated either way. Touch start
 * and stop do nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener
{
  final Audio123841 audio;

  ProgressSeekListenerAlt(final Audio123841 audio) {
    this.audio = audio;
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if(fromUser && audio.audioService!=null) {
      if(audio.isPlaylistPlaying()) {
        audio.audioService.seekTo(progress);
      }
      audio.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
  }
}
