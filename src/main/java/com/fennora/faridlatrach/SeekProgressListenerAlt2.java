/*
 * Turns the user's seek-bar drags into seeks on the playback service and keeps the time label
 * matched to the thumb position.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekProgressListenerAlt2 implements SeekBar.OnSeekBarChangeListener {
    final Audio123738 activity;

    SeekProgressListenerAlt2( final Audio123738 activity ) {
        this.activity = activity;
    }

    public final void onProgressChanged( final SeekBar seekBar, final int progress, final boolean fromUser ) {
        // Progress set from code arrives with fromUser false, so the periodic updater never
        // triggers a seek here.
        if( fromUser && this.activity.audioService != null ) {
            if( this.activity.isPlayingThisPlaylist() ) {
                this.activity.audioService.seekTo(progress);
            }

            // The label is updated even when isPlayingThisPlaylist() is false and no seek was
            // made.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }

    }

    public final void onStartTrackingTouch( final SeekBar seekBar ) {
    }

    public final void onStopTrackingTouch( final SeekBar seekBar ) {
    }
}
