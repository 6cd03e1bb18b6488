/*
 * Seek-bar listener for Audio123706. It acts only on user drags while a playback service is set;
 * touch start and stop do nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener20 implements SeekBar.OnSeekBarChangeListener {
    final Audio123706 activity;

    SeekBarListener20(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // Seeking only when this activity's playlist is the one playing keeps a drag from
            // moving another playlist's track; the time text follows the drag either way.
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
