package com.fennora.faridlatrach;

/** Tick loop host: pulls the playback position and reschedules while playing. */
final class ProgressUpdateRunnable19 implements Runnable {

	/** Owning activity whose service and seek bar this updates. */
	final Audio123697 activity;

	ProgressUpdateRunnable19(final Audio123697 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int position = activity.audioService.getPosition();
				// -1 means no position: the label reads 0:00 while the bar gets -1, which SeekBar
				// clamps to 0.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio123697
							.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				// Repeat every second, while playing.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(
							activity.seekUpdater, 1000);
				}
			}
		}
	}

}
