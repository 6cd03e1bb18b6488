/*
 * Handles seek-bar drags for the Audio123835 screen. It seeks the service only when
 * isServicePlayingPlaylist is true. It still updates the current-time text whenever a service is
 * bound.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListenerSecond implements SeekBar.OnSeekBarChangeListener {
    final Audio123835 audio;

    SeekBarListenerSecond(Audio123835 activity) {
        audio = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Progress changes set from code have fromUser false and are ignored, so programmatic
        // updates never cause a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isServicePlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio123835.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }
}
