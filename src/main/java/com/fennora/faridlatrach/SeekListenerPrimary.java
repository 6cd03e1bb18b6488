/*
 * Seek bar listener for Audio123722 that reacts only to user changes while a service is bound: the
 * player seeks only when isPlayingPlaylist is true, but the time text follows the thumb either
 * way.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekListenerPrimary implements SeekBar.OnSeekBarChangeListener {
	final Audio123722 activity;
	
	SeekListenerPrimary(Audio123722 activity){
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
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}

			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
}
