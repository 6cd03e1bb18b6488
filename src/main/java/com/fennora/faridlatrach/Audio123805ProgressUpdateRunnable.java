package com.fennora.faridlatrach;

/**
 * Audio123805's play head updater: moves the seek bar and the time every second while playing.
 */
final class Audio123805ProgressUpdateRunnable implements Runnable {

	final Audio123805 activity;

	Audio123805ProgressUpdateRunnable(Audio123805 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null && activity.seekBar != null) {
			int pos = activity.audioService.getPosition();
			// -1 (no position yet) shows as 0:00.
			if (pos != -1) {
				activity.seekBar.setProgress(pos);
				activity.setCurrentTime(TimeFormatter.format(pos));
			} else {
				activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
			}
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
		}
	}
}
