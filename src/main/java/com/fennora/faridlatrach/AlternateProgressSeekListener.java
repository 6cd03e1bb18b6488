package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Turns user drags of the seek bar into seeks on the audio service.
 */
final class AlternateProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio123716 activity;

    AlternateProgressSeekListener(Audio123716 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only react when the user moved the seek bar.
        if (fromUser && activity.audioService != null) {
            // Check that our playlist is the current playlist before
            // seeking.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // The time label follows the thumb even when this playlist isn't playing and no seek
            // happens.
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing to do
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Nothing to do
    }
}
