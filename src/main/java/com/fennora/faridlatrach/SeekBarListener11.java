/*
 * Handles seek bar changes made by the user while a service is bound. It seeks the player only
 * when the activity's playlist is the one playing, but it updates the time label either way.
 * Programmatic changes and touch start and stop are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener11 implements SeekBar.OnSeekBarChangeListener {
    final Audio123845 activity;

    SeekBarListener11(Audio123845 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio123845.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
