/*
 * Each run copies the audio service's position to the seek bar and time label, then posts the
 * activity's progressUpdate again one second later while the service is playing.
 */
package com.fennora.faridlatrach;

final class SecondProgressUpdater implements Runnable {
	final  Audio123836 activity;
	
	 SecondProgressUpdater(Audio123836 outer) {
		this.activity = outer;
	}

	@Override
	public void run() {
		if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio123836.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdate, 1000L);
                }
            }
        }
		
	}
}
