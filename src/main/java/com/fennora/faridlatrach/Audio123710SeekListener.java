/*
 * Turns user drags of Audio123710's seek bar into seeks on the audio service and updates the
 * elapsed-time text; progress changes made by code are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Audio123710's SeekBar listener: a drag by the user seeks the service's track.
 */
final class Audio123710SeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio123710 audio;

    Audio123710SeekListener(Audio123710 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // When isPlaylistPlaying() is false nothing is seeked, yet the time text still follows
            // the drag.
            if (this.audio.isPlaylistPlaying()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Nothing is needed here, as each progress change already seeks.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
