/*
 * Handles seek bar moves for Audio123709. User drags seek the service when the activity's playlist
 * is playing, and they always update the time text.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class PlaybackSeekListenerAlt implements
		android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio123709 activity;

	PlaybackSeekListenerAlt(Audio123709 audio) {
		activity = audio;
	}

	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean changeRequested) {
		// Programmatic updates arrive with changeRequested false and stop here, as does an unbound
		// service, leaving the text unchanged.
		if (!changeRequested || activity.audioService == null) {
			return;
		}
		if (activity.isPlayingPlaylist()) {
			activity.audioService.seekTo(progress);
		}
		activity.setCurrentTimeText(Audio123709.formatTime(progress));
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
