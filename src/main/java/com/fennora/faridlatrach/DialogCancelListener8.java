/*
 * Clears Audio123850's showingTrackInfo when the dialog is cancelled. No other state is touched,
 * and the dialog is not removed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener8
    implements DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    DialogCancelListener8(Audio123850 audioplayeractivity)
    {
        activity = audioplayeractivity;
    }

    final Audio123850 activity;
}
