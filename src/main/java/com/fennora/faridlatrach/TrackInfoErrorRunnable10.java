package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG) saying track info could not be
 * obtained.
 */
final class TrackInfoErrorRunnable10
	implements Runnable
{
	TrackInfoErrorRunnable10(Audio123838 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio123838 audio;
}
