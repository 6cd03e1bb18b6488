package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Audio123703's seek bar: a drag by the user seeks the service while it plays this screen's
 * playlist; the current time follows the drag either way.
 */
final class Audio123703SeekChangeListener
    implements SeekBar.OnSeekBarChangeListener {
    final Audio123703 activity;

    Audio123703SeekChangeListener(Audio123703 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
