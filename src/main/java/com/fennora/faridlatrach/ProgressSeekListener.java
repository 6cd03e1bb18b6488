package com.fennora.faridlatrach;

import android.widget.SeekBar;

// SeekBar listener: seeks playback when the user drags the progress bar.
// Uses fromUser to ignore programmatic progress updates.
final class ProgressSeekListener  implements SeekBar.OnSeekBarChangeListener {
	final Audio123824 audio;

	ProgressSeekListener(Audio123824 audio) {
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekbar, int pos, boolean fromUser) {
		// Calls to setProgress from the position updater arrive with fromUser false. They are
		// ignored, so the updater never triggers a seek.
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingFromPlaylist()) {
				// The time label still updates when not playing from the playlist, but no seek
				// happens then.
				audio.audioService.seekTo(pos);
			}
			audio.setCurrentTime(TimeFormatter.format(pos));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
		
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
		
	}
}
