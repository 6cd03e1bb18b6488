/*
 * Follows user drags on the seek bar. The player seeks only while isPlayingPlaylist holds, but the
 * time label always shows the dragged position. The touch start and stop callbacks do nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class Audio123820SeekListener implements SeekBar.OnSeekBarChangeListener {
    Audio123820SeekListener(Audio123820 parent) {
        this.parent = parent;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser) {	
        // Calls to setProgress from code, such as the progress updater's, pass fromUser false and
        // are ignored here.
        if ((fromUser) && (this.parent.audioService != null)) {
            if (this.parent.isPlayingPlaylist()) {
                this.parent.audioService.seekTo(progress);
            }
            String progressString = TimeFormatter.format(progress);
            this.parent.setTimeCurrent(progressString);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio123820 parent;
}
