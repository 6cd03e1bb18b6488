package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Seeks when the user drags Audio122033's seek bar (only while the service holds this playlist); the
 * current time follows the drag.
 */
final class Audio122033SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122033 activity;

    Audio122033SeekBarListener(Audio122033 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
