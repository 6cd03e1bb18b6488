package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Click listener that clears the track info shown flag.
 */
final class ClickDismissListener
    implements DialogInterface.OnClickListener {

    /**
     * The activity.
     */
    final Audio123830 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    ClickDismissListener (final Audio123830 activity) {

        this.activity = activity;

    } /* ClickDismissListener */


    /**
     * Called when button selected.
     *
     * @param dialog The dialog.
     * @param which  The selected button.
     */
    public void onClick (DialogInterface dialog,
                         int which) {

        // The value of which is ignored, so every button clears showingTrackInfo the same way as
        // cancelling the dialog does.
        activity.showingTrackInfo = false;

    } /* onClick */


} /* class ClickDismissListener */
