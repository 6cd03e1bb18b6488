/*
 * Lets a user drag on the seek bar move playback and the shown current time of Audio123829.
 */
package com.fennora.faridlatrach;

final class ProgressSeekListenerB
    implements android.widget.SeekBar.OnSeekBarChangeListener {

  final Audio123829 activity;

  @Override
  public final void onProgressChanged(android.widget.SeekBar seekBar,
      int progress, boolean fromUser) {

    // Changes not made by the user, or made with no service, are ignored.
    if (fromUser && activity.audioService != null) {
      boolean isActive = activity.isPlayingPlaylist();
      // Seeking needs this screen's playlist to be playing, but the time label follows the drag
      // either way.
      if (isActive) {
        activity.audioService.seekTo(progress);
      }

      String timeText = TimeFormatter.format(progress);
      activity.setTimeCurrent(timeText);
    }
  }

  @Override
  public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
  }

  ProgressSeekListenerB(Audio123829 audioScreen) {
    activity = audioScreen;
  }
}
