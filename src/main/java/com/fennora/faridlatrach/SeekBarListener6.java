/*
 * Forwards user drags of the seek bar to the screen. The service seeks only while
 * isPlayingPlaylist holds. The current-time text follows the thumb whenever a service is bound.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio123834 audio;

    SeekBarListener6(Audio123834 activity) {
        audio = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Calls to setProgress from code, such as ProgressUpdateRunnable8's updates, arrive with
        // fromUser false and are ignored, so they never trigger a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }
}
