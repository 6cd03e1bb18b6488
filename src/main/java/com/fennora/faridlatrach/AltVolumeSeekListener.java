/*
 * Seek-bar listener that acts only on user drags: it seeks the audio service to the new progress
 * and updates the shown current time.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class AltVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio123720 audio;

    AltVolumeSeekListener(Audio123720 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress made in code arrive with fromUser false and are ignored, so
        // position refreshes never turn into seeks.
        if (fromUser) {
            if (this.audio.audioService != null) {
                // A seek happens only when this screen's playlist is the one playing, but the time
                // text follows the thumb either way.
                if (this.audio.isPlayingPlaylist()) {
                    this.audio.audioService.seekTo(progress);
                }
                this.audio.setCurrentTimeText(TimeFormatter.format(progress));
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
