package com.fennora.faridlatrach;

/**
 * Blink host for the elapsed-time label, toggling its visibility on each run.
 */
final class BlinkRunnableAlt6 implements Runnable {

	/** Owning activity. */
	final Audio123698 activity;

	BlinkRunnableAlt6(final Audio123698 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			// Alternate the label between visible and invisible.
			if (activity.dirty) {
				activity.currentTimeView.setVisibility(android.view.View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(android.view.View.INVISIBLE);
			}
			// Flipping after each run makes runs alternate; when the label is missing, the phase
			// stays put.
			activity.dirty = !activity.dirty;
		}

	}

}
