package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG) saying the track info could not
 * be obtained.
 */
final class TrackInfoErrorRunnable22
	implements Runnable
{
	TrackInfoErrorRunnable22(Audio123839 audio123839)
	{
		audio = audio123839;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio123839 audio;
}
