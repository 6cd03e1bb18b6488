/*
 * Seek bar listener for Audio123699 that acts only on user drags. It seeks the service while the
 * playlist plays, and sets the time text to the dragged position.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener19 implements SeekBar.OnSeekBarChangeListener {

    final Audio123699 activity;

    SeekBarListener19(Audio123699 audio) {
        activity = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as ProgressUpdaterAlt3's, arrive with fromUser
        // false and stop here, so they cause no seek.
        if (!fromUser || activity.audioService == null) {
            return;
        }
        if (activity.isPlayingPlaylist()) {
            activity.audioService.seekTo(progress);
        }
        activity.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
