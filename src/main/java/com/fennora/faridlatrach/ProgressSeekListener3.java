/*
 * Lets a user drag on the seek bar move playback and the shown current time of Audio123828.
 */
package com.fennora.faridlatrach;

final class ProgressSeekListener3
    implements android.widget.SeekBar.OnSeekBarChangeListener {

  final Audio123828 activity;

  @Override
  public final void onProgressChanged(android.widget.SeekBar seekBar,
      int progress, boolean fromUser) {

    // Programmatic progress changes and an absent service are ignored.
    if (fromUser && activity.audioService != null) {
      boolean isActive = activity.isPlayingThisPlaylist();
      // The service seeks only when this screen's playlist is the one playing, yet the time label
      // follows the drag in every case.
      if (isActive) {
        activity.audioService.seekTo(progress);
      }

      String timeText = TimeFormatter.format(progress);
      activity.setCurrentTime(timeText);
    }
  }

  @Override
  public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
  }

  ProgressSeekListener3(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}
