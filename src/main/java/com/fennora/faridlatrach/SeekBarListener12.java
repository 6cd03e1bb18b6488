/*
 * Turns user drags of the seek bar into seeks. Only fromUser changes act, and only while a service
 * is bound. The service seeks only when this activity's playlist is the one playing, but the time
 * label follows the thumb either way.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener12 implements SeekBar.OnSeekBarChangeListener {
    final Audio123848 activity;

    SeekBarListener12(Audio123848 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio123848.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
