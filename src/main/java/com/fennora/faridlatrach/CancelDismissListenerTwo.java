package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancel listener that clears the track info shown flag.
 */
final class CancelDismissListenerTwo
    implements DialogInterface.OnCancelListener {

    final Audio123831 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    CancelDismissListenerTwo (final Audio123831 activity) {

        this.activity = activity;

    } /* CancelDismissListenerTwo */


    /**
     * Called when dialog cancelled.
     *
     * @param dialog Dialog being cancelled.
     */
    @Override
    public void onCancel (final DialogInterface dialog) {

        // Cancelling clears the flag just as ClickDismissListenerTwo does for a button, so both
        // ways out leave showingTrackInfo false.
        activity.showingTrackInfo = false;

    } /* onCancel */


} /* class CancelDismissListenerTwo */
