/*
 * Copies the playback position into the seek bar and the current-time text, and reschedules itself
 * one second later while playing. A missing service or seek bar ends the chain without a repost.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnableAlt4 implements Runnable {
    final Audio123738 activity;

    ProgressUpdateRunnableAlt4( final Audio123738 activity ) {
        this.activity = activity;
    }

    public final void run() {
        if( this.activity.audioService != null ) {
            if( this.activity.seekBar != null ) {
                final int currentPos = this.activity.audioService.getPosition();
                // -1 is treated as no position: the bar gets -1, but the label reads 0:00 instead
                // of a formatted value.
                if( currentPos != -1 ) {
                    this.activity.seekBar.setProgress(currentPos);
                    this.activity.setCurrentTime(TimeFormatter.format(currentPos));
                } else {
                    this.activity.seekBar.setProgress(currentPos);
                    this.activity.setCurrentTime("0:00");
                }

                // Reposts itself every 1000 ms only while isPlaying() holds. Once it stops,
                // positionUpdater has to be posted again from elsewhere.
                if( this.activity.audioService.isPlaying() ) {
                    // positionUpdater is posted, not this, so the loop continues through whatever
                    // runnable that field holds.
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
                }
            }
        }

    }
}
