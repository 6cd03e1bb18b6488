/*
 * Acts only on user drags while an audio service exists. The service seeks only when
 * isPlayingPlaylist() is true, but the time label follows the thumb either way. Changes made by
 * setProgress, and touch start and stop, do nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio123804 audio;
	
	SeekBarListener(Audio123804 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		
		if (fromTouch && audio.audioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);			
			}
			final String currentTime = 
				TimeFormatter.format(progress);

			audio.setCurrentTime(currentTime);				
		}			
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
					
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {				
				
	}

}
