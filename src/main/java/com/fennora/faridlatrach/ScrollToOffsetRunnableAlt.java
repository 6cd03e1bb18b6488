package com.fennora.faridlatrach;

/** Re-applies the saved scroll offset after layout. */
final class ScrollToOffsetRunnableAlt implements
		Runnable {

	/** Owning activity. */
	final Audio123697 activity;
	/** The scroll view to reposition. */
	final android.widget.ScrollView scrollView;

	ScrollToOffsetRunnableAlt(final Audio123697 activity,
			final android.widget.ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Only the Y offset is reapplied; X stays 0 because a ScrollView scrolls vertically.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
