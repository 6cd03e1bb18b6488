package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Stops the running info task when its dialog is cancelled.
 */
final class CancelTaskListenerTwo
    implements DialogInterface.OnCancelListener {

    /**
     * The activity.
     */
    final Audio123831 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    CancelTaskListenerTwo (final Audio123831 activity) {

        this.activity = activity;

    } /* CancelTaskListenerTwo */


    /**
     * Called if dialog cancelled.
     *
     * @param dialog The dialog being cancelled.
     */
    @Override
    public void onCancel (final DialogInterface dialog) {

        // With no task, cancelling does nothing. Otherwise the task is cancelled with
        // interruption, loading is stopped and dialog 3 is removed.
        if (activity.infoTask != null) {
            activity.infoTask.cancel (true);
            activity.pendingItem = null;
            activity.infoTask = null;
            activity.removeDialog (3);
        }

    } /* onCancel */


} /* class CancelTaskListenerTwo */
