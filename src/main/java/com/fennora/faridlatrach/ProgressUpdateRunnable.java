/*
 * Copies the audio service's position into the seek bar and the current-time label. While playing,
 * it re-posts audio.seekUpdater on the seek bar after 1000 ms, so updates continue until playback
 * stops or pauses.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable implements Runnable {

	final Audio123804 audio;
	
	ProgressUpdateRunnable(Audio123804 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				final int percent = 
					audio.audioService.getPosition();

				// A position of -1 still goes to the seek bar as -1, but the label shows 0:00.
				if (percent != -1) {
					audio.seekBar.setProgress(percent);

					final String currentTime = 
						TimeFormatter.format(percent);

					audio.setCurrentTime(currentTime);
				} else {
					audio.seekBar.setProgress(percent);

					final String currentTime = "0:00";

					audio.setCurrentTime(currentTime);
				}            

				// Keep updating once a second while playing
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekUpdater, 1000);  
				}
			}
		}            
	}
}
