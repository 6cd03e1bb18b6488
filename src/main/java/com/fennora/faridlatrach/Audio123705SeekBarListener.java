package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Audio123705's seek bar: a drag by the user seeks the service while it plays this screen's
 * playlist; the current time follows the drag either way.
 */
final class Audio123705SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio123705 activity;

    Audio123705SeekBarListener(Audio123705 audio123705) {
        this.activity = audio123705;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
