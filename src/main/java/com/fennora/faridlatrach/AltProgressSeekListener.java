/*
 * Turns user drags on the progress bar into seeks and time label updates. Calls caused by
 * setProgress arrive with fromUser false and are ignored, so position updates never seek back.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class AltProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
  final Audio123826 activity;  
  
  AltProgressSeekListener(final Audio123826 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {}
  
  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    if (fromUser && activity.audioService != null) {
      // The time label follows the thumb even when no seek is sent.
      if (activity.isPlaylistPlaying()) {
        activity.audioService.seekTo(progress);
      }
      //format the time into minutes and seconds
      final String currentTime = TimeFormatter.format(progress);
      activity.setCurrentTime(currentTime);
    }
  }
}
