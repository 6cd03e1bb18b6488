package com.fennora.faridlatrach;

/**
 * Runnable that updates the progress seek bar and current time display.
 * Self-schedules to run every second while playback continues.
 */
final class ProgressUpdater3 implements Runnable {
    final Audio123830 audio;

    ProgressUpdater3(Audio123830 audio) {
        this.audio = audio;
    }

	/**
	 * Runs on the UI thread through the seek bar and reposts itself every 1000 ms only while
	 * playing. Once playback stops, or the service or bar is missing, the chain ends and must be
	 * restarted elsewhere.
	 */
	@Override
	public void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				// A position of -1 is still passed to setProgress, which clamps it to 0, while the
				// label reads 0:00.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000);
				}
			}
		}
	}
}
