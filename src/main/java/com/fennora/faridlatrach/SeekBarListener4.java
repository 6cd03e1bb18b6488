/*
 * Only changes made by the user act here. The time label always follows the thumb, but the service
 * seeks only while isPlayingPlaylist is true, and setProgress calls made by the progress updater
 * arrive with fromUser false and are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Listener for seek bar progress changes.
 */
final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio123830 audio;

    SeekBarListener4(Audio123830 audio) {
        this.audio = audio;
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
