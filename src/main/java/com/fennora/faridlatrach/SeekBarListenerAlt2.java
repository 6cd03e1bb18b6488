/*
 * Turns user drags on the seek bar into service seeks and label updates for Audio123844; the touch
 * start and stop callbacks do nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListenerAlt2 implements SeekBar.OnSeekBarChangeListener {
    final Audio123844 audio;

    SeekBarListenerAlt2(Audio123844 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // fromTouch is false for setProgress calls from ProgressRunnableAlt, so those updates
        // never trigger a seek.
        if (fromTouch && this.audio.audioService != null) {
            // The service seeks only when this activity's playlist is playing, while the label
            // always follows the drag.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
