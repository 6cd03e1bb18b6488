/*
 * Turns user drags on the seek bar into seeks on the playback service and updates the shown
 * current time. Progress changes made by code are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class ProgressSeekListener8 implements SeekBar.OnSeekBarChangeListener {
    final Audio123715 activity;


    ProgressSeekListener8(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.mAudioService != null) {
            // The time label follows the drag even when this activity's playlist is not the one
            // playing, but no seek is made in that case.
            if (activity.isPlayingOwnPlaylist()) {
                activity.mAudioService.seekTo(progress);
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
