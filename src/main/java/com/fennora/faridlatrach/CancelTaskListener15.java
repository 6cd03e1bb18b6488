package com.fennora.faridlatrach;

/** Fires when the progress dialog is cancelled – cancels the task too. */
final class CancelTaskListener15 implements
		android.content.DialogInterface.OnCancelListener {

	/** Owning activity. */
	final Audio123696 activity;

	CancelTaskListener15(final Audio123696 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(
			final android.content.DialogInterface dialog) {
		// Cancel, clearing the pending item and task, and dialog removal all need a pending task;
		// without one, cancelling does nothing more.
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			Audio123696.clearPendingItem(activity);
			Audio123696.clearInfoLoader(activity);
			activity.removeDialog(3);
		}
	}

}
