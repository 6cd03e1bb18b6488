/*
 * Handles seek bar drags for Audio123724. Only user changes count, so setProgress calls from the
 * progress runnable never trigger a seek. The service seeks only while a playlist is playing, but
 * the time label always follows the drag.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener26 implements SeekBar.OnSeekBarChangeListener {
    SeekBarListener26(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a service, even user drags change neither the position nor the label.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio123724 audio;
}
