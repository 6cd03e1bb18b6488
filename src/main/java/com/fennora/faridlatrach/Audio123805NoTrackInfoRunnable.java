package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Audio123805: without a pending item there is no track info; the wait dialog goes and a message
 * says so.
 */
final class Audio123805NoTrackInfoRunnable implements Runnable {

	final Audio123805 activity;

	Audio123805NoTrackInfoRunnable(Audio123805 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
