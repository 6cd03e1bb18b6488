package com.fennora.faridlatrach;

// Runnable that updates the seek bar progress and time display.
// While playing, re-posts the position updater with a 1-second delay.
final class ProgressUpdateRunnable4 implements Runnable {
	final Audio123824 audio;

	ProgressUpdateRunnable4(Audio123824 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int curPosMs = audio.audioService.getPosition();
				// A position of -1 shows "0:00" in the label, while the bar still receives -1.
				if (curPosMs != -1) {
					audio.seekBar.setProgress(curPosMs);
					audio.setCurrentTime(TimeFormatter.format(curPosMs));
				} else {
					audio.seekBar.setProgress(curPosMs);
					audio.setCurrentTime("0:00");
				}
				// positionUpdater is posted again only while playing, so a pause or stop ends the
				// one-second loop.
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.positionUpdater,1000L);
				}
			} else {
				// Without a seek bar, nothing is re-posted.
			}
		}
	}
}
