/*
 * Handles user drags on the seek bar. The progress value is passed to seekTo when the service
 * plays this screen's playlist, and it is shown as the current time either way.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener24 implements SeekBar.OnSeekBarChangeListener {
    final Audio123717 audio;

    SeekBarListener24(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        /* Don't change the time message unless the user is
         * dragging the seek bar
         */
        if (fromUser && (audio.audioService != null)) {
            // Progress uses the same units as getPosition, because ProgressUpdateRunnable26 writes
            // positions straight into this bar.
            if (audio.isServicePlayingList()) {
                audio.audioService.seekTo(progress);
            }
            String text = TimeFormatter.format(progress);
            audio.setCurrentTime(text);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
