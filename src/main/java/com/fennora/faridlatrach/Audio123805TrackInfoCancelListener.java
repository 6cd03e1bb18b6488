package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123805: cancelling the track info dialog drops it, as OK does.
 */
final class Audio123805TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio123805 activity;

	Audio123805TrackInfoCancelListener(Audio123805 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.removeDialog(2);
		activity.showingTrackInfo = false;
	}
}
