/*
 * Clears Audio123851's showingTrackInfo when the dialog is cancelled. No other state is touched,
 * and the dialog is not removed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener24
    implements DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    DialogCancelListener24(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final Audio123851 activity;
}
