/*
 * When the loading dialog is cancelled, cancels a running loadTask with interruption, stops the
 * loading indicator, clears the collected track info and removes dialog 3. With no loadTask it
 * does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener26
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio123731 audio;

    CancelTaskListener26(Audio123731 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            audio.stopTrackInfoLoading();
            audio.resetTrackInfo();
            audio.removeDialog(3);
        }
    }
}
