/*
 * Copies the service's playback position into the seek bar and the current-time label, and
 * reschedules itself through the seek bar while the service reports playing.
 */
package com.fennora.faridlatrach;

final class Audio123820ProgressUpdater implements Runnable {
    Audio123820ProgressUpdater(Audio123820 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (this.parent.audioService != null) {
            if (this.parent.seekBar != null) {
                int progress = this.parent.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 rather
                // than a formatted -1.
                if (progress != -1) {
                    this.parent.seekBar.setProgress(progress);
                    String timeString = TimeFormatter.format(progress);
                    this.parent.setTimeCurrent(timeString);
                } else {
                    this.parent.seekBar.setProgress(progress);
                    this.parent.setTimeCurrent("0:00");
                }

                // Keep polling once a second while playback runs
                if (this.parent.audioService.isPlaying()) {
                    // Posts parent.progressUpdater, not this object, so the loop follows whatever
                    // that field holds. Once playback stops, nothing is posted and polling ends
                    // until something runs it again.
                    this.parent.seekBar.postDelayed(this.parent.progressUpdater, 1000);
                }
            }
        }
    }

    final Audio123820 parent;
}
