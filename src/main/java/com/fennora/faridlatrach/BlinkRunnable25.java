package com.fennora.faridlatrach;

/**
 * Blink host for the elapsed-time label, toggling its visibility on each run.
 */
final class BlinkRunnable25 implements Runnable {

	/** Owning activity. */
	final Audio123697 activity;

	BlinkRunnable25(final Audio123697 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.timeCurrentView != null) {
			// Alternate the label between visible and invisible.
			if (activity.hasPendingTrack) {
				activity.timeCurrentView.setVisibility(android.view.View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(android.view.View.INVISIBLE);
			}
			// Flipping after each run makes runs alternate; when the label is missing, the phase
			// stays put.
			activity.hasPendingTrack = !activity.hasPendingTrack;
		}

	}

}
