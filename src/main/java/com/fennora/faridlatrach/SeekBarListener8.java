package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Reacts only to changes made by the user while a service is bound: the time label always follows
 * the thumb, but the service seeks only while the playlist is playing. Touch start and stop are
 * ignored.
 */
final class SeekBarListener8
	implements android.widget.SeekBar.OnSeekBarChangeListener
{
	SeekBarListener8(Audio123839 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
	{
		if (fromUser && audio.audioService != null)
		{
			if (audio.isPlayingPlaylist())
				audio.audioService.seekTo(i);
			audio.setCurrentTime(TimeFormatter.format(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}

	final Audio123839 audio;
}
