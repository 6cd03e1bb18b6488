package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123805: OK on the track info dialog drops the dialog, so the next track's info gets a new
 * one.
 */
final class Audio123805TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Audio123805 activity;

	Audio123805TrackInfoOkListener(Audio123805 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(2);
		activity.showingTrackInfo = false;
	}
}
