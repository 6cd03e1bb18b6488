/*
 * Writes the service's playback position to the seek bar and time label, showing 0:00 when the
 * position is -1. While playing, it reposts the activity's progressUpdater after 1000 ms. With no
 * service it does nothing; with no seek bar it only calls isSeekTraceOn.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateTask3 implements Runnable {
	ProgressUpdateTask3(Audio122338 audio122338) {
		this.activity = audio122338;
	}

	@Override
	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int position = this.activity.audioService.getPosition();
				if (position != -1) {
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent(Audio122338.formatTime(position));
				} else {
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent("0:00");
				}
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
				}
			} else {
				Audio122338.isSeekTraceOn();
			}
		}
	}

	final Audio122338 activity;
}
