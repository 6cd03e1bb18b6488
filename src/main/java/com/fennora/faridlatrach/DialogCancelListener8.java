package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener8
    implements DialogInterface.OnCancelListener
{

    /**
     * Cancelling clears showingTrackInfo, just as a button click does in DialogClickListener8.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    DialogCancelListener8(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }

    final AudioPlayerActivity activity;
}
