/*
 * Updates the seek bar and current-time text from the service position, and while playing posts
 * activity.timeUpdater again after 1000 ms, so updates continue until playback stops.
 */
package com.fennora.faridlatrach;

final class ProgressRunnable4 implements Runnable {
	final Audio123722 activity;
	
	ProgressRunnable4(Audio123722 activity){
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		int pos;

		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				pos = activity.audioService.getPosition();
				// A position of -1 still goes to setProgress, but the text shows 0:00.
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(TimeFormatter.format(pos));
				} else {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText("0:00");
				}
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.timeUpdater, 1000);
				}
			}
		}
	}
}
