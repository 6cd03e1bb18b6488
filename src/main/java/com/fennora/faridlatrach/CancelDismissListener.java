package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancel listener that clears the track info shown flag.
 */
final class CancelDismissListener
    implements DialogInterface.OnCancelListener {

    final Audio123830 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    CancelDismissListener (final Audio123830 activity) {

        this.activity = activity;

    } /* CancelDismissListener */


    /**
     * Called when dialog cancelled.
     *
     * @param dialog Dialog being cancelled.
     */
    @Override
    public void onCancel (final DialogInterface dialog) {

        // Cancelling clears the flag just as ClickDismissListener does for a button, so both ways
        // out leave showingTrackInfo false.
        activity.showingTrackInfo = false;

    } /* onCancel */


} /* class CancelDismissListener */
