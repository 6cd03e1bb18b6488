/*
 * Seeks the player when the user drags the progress bar, and updates the time label. Changes made
 * by setProgress carry fromUser false, so they do nothing here.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
  final Audio123825 activity;  
  
  ProgressSeekListener2(final Audio123825 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {}
  
  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    if (fromUser && activity.audioService != null) {
      // A seek is sent only while this playlist is playing, but the label still shows the dragged
      // time.
      if (activity.isPlayingFromPlaylist()) {
        activity.audioService.seekTo(progress);
      }
      //format the time into minutes and seconds
      final String currentTime = TimeFormatter.format(progress);
      activity.setCurrentTime(currentTime);
    }
  }
}
