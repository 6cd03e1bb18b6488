package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Handles cancellation of the progress dialog. Cancels the background
 * load task, resets the track info state and removes the dialog.
 */
final class CancelTaskListener2 implements DialogInterface.OnCancelListener
{
    final Audio123821 owner;

    CancelTaskListener2(Audio123821 activity)
    {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no load task, cancelling does nothing here: the state is not reset and dialog 3 is
        // not removed.
        if (owner.loadTask != null)
        {
            // true allows AsyncTask to interrupt the worker thread if the load is running.
            owner.loadTask.cancel(true);
            owner.pendingTrackInfoItem = null;
            owner.loadTask = null;
            owner.removeDialog(3);
        }
    }
}
