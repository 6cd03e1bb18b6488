package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Seeks the player only for user drags. The updater's own setProgress calls arrive with fromUser
 * false and are ignored.
 */
final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio123696 activity;

    ProgressSeekBarListener(final Audio123696 a) {
        this.activity = a;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // The time label follows the drag even when this playlist is not the one playing; the
            // service position is then left unchanged.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio123696.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
