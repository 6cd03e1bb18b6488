/*
 * Turns user drags of the seek bar into seeks. Progress changes not made by the user are ignored.
 * The player seeks only while isPlayingPlaylist holds, yet the time label follows the drag
 * whenever the service reference is set. Touch start and stop need no handling.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListenerAlt4 implements SeekBar.OnSeekBarChangeListener {
    final Audio123729 activity;

    SeekBarListenerAlt4(Audio123729 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (activity.audioService != null) {
                // Seek to new position
                if (activity.isPlayingPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                // Update position
                activity.setCurrentTime(TimeFormatter.format(progress));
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
