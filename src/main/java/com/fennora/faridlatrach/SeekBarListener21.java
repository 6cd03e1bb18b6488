/*
 * Handles seek bar changes in Audio123711. Only changes made by the user act, and only while
 * audioService is set. The service seeks to the new progress only when a playlist is playing,
 * while the time label follows the bar in every case. The touch callbacks do nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener21 implements SeekBar.OnSeekBarChangeListener {

    final Audio123711 activity;

    SeekBarListener21(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Progress set by code, such as the periodic refresh, has z false and is ignored, so it
        // cannot trigger a seek.
        if (z && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(i);
            }
            this.activity.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
