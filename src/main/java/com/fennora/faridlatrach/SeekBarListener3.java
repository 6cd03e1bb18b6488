/*
 * Handles user drags of the seek bar. While audioService is set, the time label follows the thumb,
 * but the player seeks only if the activity is playing its playlist. Programmatic changes and
 * touch start and stop are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio123818 activity;

    SeekBarListener3(Audio123818 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
