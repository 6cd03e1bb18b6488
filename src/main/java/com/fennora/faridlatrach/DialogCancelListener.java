package com.fennora.faridlatrach;

import android.content.DialogInterface;

/** Tracks when the track-info dialog is cancelled. */
final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio123821 owner;

    /**
     * Creates a cancel listener bound to the owning activity.
     *
     * @param activity the instance whose flag must be cleared
     */
    DialogCancelListener(Audio123821 activity)
    {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlgInterface)
    {
        // Covers the back key and outside taps. Button presses are handled by DialogClickListener,
        // so both must be attached to keep the flag right.
        owner.showingTrackInfo = false;
    }
}
