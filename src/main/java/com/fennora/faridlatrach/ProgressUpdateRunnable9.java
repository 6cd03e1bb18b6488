/*
 * Copies the service position into the seek bar and time label, then reposts progressUpdater after
 * 1000 ms while playing, so ticks continue only during playback. A position of -1 still goes to
 * the seek bar but shows the label 0:00; a null service or seek bar ends the cycle.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable9
	implements Runnable
{
	ProgressUpdateRunnable9(Audio123839 audio123839)
	{
		audio = audio123839;
	}

	@Override
	public final void run()
	{
		if (audio.audioService == null)
			return;
		if (audio.seekBar != null)
		{
			int i = audio.audioService.getPosition();
			if (i != -1)
			{
				audio.seekBar.setProgress(i);
				audio.setCurrentTime(TimeFormatter.format(i));
			} else
			{
				audio.seekBar.setProgress(i);
				audio.setCurrentTime("0:00");
			}
			if (audio.audioService.isPlaying())
				audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
		}
	}

	final Audio123839 audio;
}
