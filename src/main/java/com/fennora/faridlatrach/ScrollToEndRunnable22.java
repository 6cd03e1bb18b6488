package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Restores the track-info scroll position by scrolling the given view to x 0 and the saved
 * trackInfoScrollY.
 */
final class ScrollToEndRunnable22
	implements Runnable
{
	ScrollToEndRunnable22(Audio123839 audio123839, ScrollView scrollview)
	{
		audio = audio123839;
		scrollView = scrollview;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

	final Audio123839 audio;
	final ScrollView scrollView;
}
