package com.fennora.faridlatrach;

/** Scrolls the info view to the saved Y offset after layout settles. */
final class ScrollToOffsetRunnable implements Runnable {

	/** Owning activity; carries the saved scroll offset. */
	final Audio123696 activity;
	/** The info scroll view to reposition. */
	final android.widget.ScrollView scrollView;

	ScrollToOffsetRunnable(final Audio123696 activity,
			final android.widget.ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Only the vertical offset is restored; X is pinned to 0 since a ScrollView scrolls
		// vertically.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
