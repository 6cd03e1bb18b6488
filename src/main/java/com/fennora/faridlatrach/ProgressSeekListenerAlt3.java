package com.fennora.faridlatrach;

/** Seeks playback and updates the time label while the user drags the seek bar. */
final class ProgressSeekListenerAlt3 implements
		android.widget.SeekBar.OnSeekBarChangeListener {

	/** Owning activity (service + time label). */
	final Audio123698 activity;

	ProgressSeekListenerAlt3(final Audio123698 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(
			final android.widget.SeekBar seekBar,
			final int progress, final boolean fromUser) {
		// Only user drags act; programmatic setProgress calls report fromUser false, so they never
		// seek.
		if (fromUser && activity.audioService != null) {
			// Seeking needs this activity's playlist to be playing; the label follows the thumb
			// regardless.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final android.widget.SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final android.widget.SeekBar seekBar) {
	}

}
