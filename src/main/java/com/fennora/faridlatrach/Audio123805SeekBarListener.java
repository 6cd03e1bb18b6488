package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Audio123805's seek bar listener: a drag by the user seeks the service (when it holds this
 * playlist) and moves the time.
 */
final class Audio123805SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio123805 activity;

	Audio123805SeekBarListener(Audio123805 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlaylistPlaying())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
