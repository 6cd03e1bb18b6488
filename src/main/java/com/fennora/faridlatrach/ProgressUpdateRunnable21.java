package com.fennora.faridlatrach;

final class ProgressUpdateRunnable21 implements Runnable {

    final Audio123711 activity;

    ProgressUpdateRunnable21(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    // Updates the seek bar and time, then runs again a second later while playing.
    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // -1 means no position is known, so the label falls back to 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Rescheduling stops when playback stops; the runnable has to be posted again
                    // to resume.
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                    return;
                }
                return;
            }
            // Without a seek bar nothing is refreshed, and no rerun is scheduled.
        }
    }
}
