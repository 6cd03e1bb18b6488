/*
 * Seek-bar listener that, for user drags only, seeks the audio service to the new progress and
 * refreshes the current-time text.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class VolumeSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio123718 audio;

    VolumeSeekListener2(Audio123718 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code reports fromUser false and is skipped, so the once-a-second
        // position updates never seek back.
        if (fromUser) {
            if (this.audio.audioService != null) {
                // Seeking happens only when this screen's playlist is playing, while the time text
                // updates whenever a service is bound.
                if (this.audio.isPlayingPlaylist()) {
                    this.audio.audioService.seekTo(progress);
                }
                this.audio.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
