/*
 * Handles drags on the seek bar. Only changes made by touch count, and only while the player
 * service is bound. Each one writes the new time text, but it seeks the service only when the
 * service plays this activity's own playlist.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Applies user seeks for Audio123817.
 */
final class Audio123817SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio123817 activity;

    Audio123817SeekListener(Audio123817 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
