package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Audio123810's seek bar listener: a drag by the user seeks the service (when it plays this
 * playlist) and moves the time.
 */
final class Audio123810SeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio123810 audio;

    Audio123810SeekListener(Audio123810 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(Audio123810.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
