package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Seeks when the user drags Audio122342's seek bar (only while the service holds this playlist);
 * the current time follows the drag.
 */
final class Audio122342SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio122342 activity;

   Audio122342SeekBarListener(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser && activity.audioService != null) {
         if (activity.isPlaylistPlaying()) {
            activity.audioService.seekTo(progress);
         }
         activity.setCurrentTimeText(TimeFormatter.format(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
