/*
 * Handles seek bar changes in Audio123712. Only user-made changes act, and only while audioService
 * is set. The service seeks only while the playlist is playing, but the time label is updated
 * either way. The touch start and stop callbacks are empty.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener22 implements SeekBar.OnSeekBarChangeListener {

    final Audio123712 activity;

    SeekBarListener22(Audio123712 audio123712) {
        this.activity = audio123712;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Changes set by code, such as the periodic position refresh, arrive with z false and are
        // ignored, so they do not cause a seek.
        if (z && this.activity.audioService != null) {
            if (this.activity.isPlaylistPlaying()) {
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
