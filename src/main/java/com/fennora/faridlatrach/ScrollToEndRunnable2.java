package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Restores the track-info scroll position by scrolling the given view to x 0 and the saved
 * trackInfoScrollY.
 */
final class ScrollToEndRunnable2
	implements Runnable
{
	ScrollToEndRunnable2(Audio123838 audio, ScrollView scrollview)
	{
		this.audio = audio;
		scrollView = scrollview;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

	final Audio123838 audio;
	final ScrollView scrollView;
}
