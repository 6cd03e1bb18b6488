/*
 * Copies the playback position into the seek bar and the current-time text, then reschedules on
 * the seek bar one second later while playback continues. Without a service or a seek bar it does
 * nothing and does not reschedule.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable32 implements Runnable {
    final Audio123737 activity;

    ProgressUpdateRunnable32( final Audio123737 activity ) {
        this.activity = activity;
    }

    public final void run() {
        if( this.activity.audioService != null ) {
            if( this.activity.seekBar != null ) {
                final int currentPos = this.activity.audioService.getPosition();
                // -1 counts as no position: the bar still receives -1, but the text shows 0:00
                // instead of a formatted time.
                if( currentPos != -1 ) {
                    this.activity.seekBar.setProgress(currentPos);
                    this.activity.setCurrentTime(TimeFormatter.format(currentPos));
                } else {
                    this.activity.seekBar.setProgress(currentPos);
                    this.activity.setCurrentTime("0:00");
                }

                // Reposts itself every 1000 ms only while isPlaying() holds. Once it stops,
                // positionUpdater must be posted again elsewhere.
                if( this.activity.audioService.isPlaying() ) {
                    // This posts the activity's positionUpdater rather than this, so the chain
                    // continues through whatever that field holds.
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
                }
            }
        }

    }
}
