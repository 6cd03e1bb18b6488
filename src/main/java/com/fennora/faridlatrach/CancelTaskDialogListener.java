package com.fennora.faridlatrach;

/** Cancels the pending track-info task when the progress dialog is cancelled. */
final class CancelTaskDialogListener implements
		android.content.DialogInterface.OnCancelListener {

	/** Owning activity whose task this cancels. */
	final Audio123697 activity;

	CancelTaskDialogListener(final Audio123697 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(
			final android.content.DialogInterface dialog) {
		// Cancel, clearing the pending item and task and removal of dialog 3 all need a pending task;
		// otherwise nothing happens.
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			Audio123697.clearPendingItem(activity);
			Audio123697.clearPendingTask(activity);
			activity.removeDialog(3);
		}
	}

}
