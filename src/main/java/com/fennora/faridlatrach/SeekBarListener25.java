/*
 * Follows user drags on the seek bar: changes not made by the user, or made before the player is
 * bound, are ignored, and starting or stopping a touch does nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener25
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio123721 activity;
  
  SeekBarListener25(Audio123721 paramAudio123721)
  {
    activity = paramAudio123721;
  }
  
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    if ((paramBoolean) && (activity.audioService != null))
    {
      // When isPlayingPlaylist() is false, the drag only updates the time text, not the player.
      if (activity.isPlayingPlaylist()) {
        activity.audioService.seekTo(paramInt);
      }
      activity.setCurrentTime(TimeFormatter.format(paramInt));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
