/*
 * Turns user drags into seeks, but only while this activity's playlist is playing; the time label
 * follows the drag either way. Changes made in code, and touch start and stop, are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class ProgressSeekListener6 implements SeekBar.OnSeekBarChangeListener {
	ProgressSeekListener6(Audio122338 audio122338) {
		this.activity = audio122338;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int newPosition, boolean fromUser) {
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingThisPlaylist()) {
				this.activity.audioService.seekTo(newPosition);
			}
			this.activity.setTimeCurrent(Audio122338.formatTime(newPosition));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	final Audio122338 activity;
}
