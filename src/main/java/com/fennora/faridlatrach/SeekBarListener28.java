/*
 * Handles seek bar changes on an Audio123730. Only user changes, where z is true, are handled, and
 * only while a service is bound. The player seeks only when this activity's playlist is the one
 * playing, and the time label follows the drag either way.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener28 implements SeekBar.OnSeekBarChangeListener {

    final Audio123730 audio;

    SeekBarListener28(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z && this.audio.audioService != null) {
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(i);
            }
            this.audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
