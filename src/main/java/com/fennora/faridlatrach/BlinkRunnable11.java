/*
 * Each run shows the current-time label if blinkVisible is set and hides it otherwise (0 and 4 are
 * View.VISIBLE and View.INVISIBLE), then flips the flag; a null label skips both steps.
 */
package com.fennora.faridlatrach;

final class BlinkRunnable11
	implements Runnable
{
	BlinkRunnable11(Audio123839 audio123839)
	{
		audio = audio123839;
	}

	@Override
	public final void run()
	{
		if (audio.currentTimeView != null)
		{
			if (audio.blinkVisible)
				audio.currentTimeView.setVisibility(0);
			else
				audio.currentTimeView.setVisibility(4);
			Audio123839 audio123839 = audio;
			boolean nextVisible;
			if (!audio.blinkVisible)
				nextVisible = true;
			else
				nextVisible = false;
			audio123839.blinkVisible = nextVisible;
		}
	}

	final Audio123839 audio;
}
