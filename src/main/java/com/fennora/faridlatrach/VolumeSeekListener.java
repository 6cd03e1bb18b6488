/*
 * Handles a seek bar: a user drag seeks the audio service to the bar value only while a playlist
 * is playing, and the time label follows the drag either way. Changes not made by the user are
 * ignored, as is any drag made before the service is bound.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio123827 activity;

    VolumeSeekListener(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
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
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
