package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123805: cancelling the "getting track info" dialog cancels the running lookup.
 */
final class TrackInfoWaitCancelListener implements DialogInterface.OnCancelListener {

	final Audio123805 activity;

	TrackInfoWaitCancelListener(Audio123805 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Without a running lookup there is nothing to cancel.
		if (activity.infoLoadTask != null) {
			activity.infoLoadTask.cancel(true);
			activity.pendingItem = null;
			activity.infoLoadTask = null;
			activity.removeDialog(3);
		}
	}
}
