package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * SeekBar change listener for the player activity.
 * Seeks the player and updates the time text when the user drags the seek bar.
 */
final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio123832 audio;

    PlayerSeekBarListener(Audio123832 activity) {
        this.audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from the progress runnable report fromUser false and return here, so
        // the player is not seeked to its own position.
        if (!fromUser || audio.audioService == null) {
            return;
        }
        // The time text still follows the drag, but the service is asked to seek only while a
        // playlist is playing.
        if (audio.isPlayingPlaylist()) {
            audio.audioService.seekTo(progress);
        }
        String timeStr = TimeFormatter.format(progress);
        audio.setTimeCurrent(timeStr);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // No action needed
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // No action needed
    }
}
