/*
 * Seek bar listener for Audio123723 that reacts only to user changes while a service is bound: the
 * player seeks only when isPlayingCurrentPlaylist is true, but the time text follows the thumb
 * regardless.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekListenerSecondary implements SeekBar.OnSeekBarChangeListener {
	final Audio123723 activity;
	
	SeekListenerSecondary(Audio123723 activity){
		this.activity = activity;
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingCurrentPlaylist()) {
				activity.audioService.seekTo(progress);
			}

			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}
}
