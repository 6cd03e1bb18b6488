package com.fennora.faridlatrach;

import android.content.DialogInterface;

/** Tracks when the track-info dialog closes via a button. */
final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio123821 owner;

    /**
     * Creates a click listener bound to the owning activity.
     *
     * @param activity the instance whose flag must be cleared
     */
    DialogClickListener(Audio123821 activity)
    {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dlgInterface, int which)
    {
        // Any button clears the flag, whichever one was pressed.
        owner.showingTrackInfo = false;
    }
}
