/*
 * When the attached dialog is cancelled, stops any running track info task, clears the task and
 * item, and removes dialog 3; does nothing if no task is set.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTrackInfoListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTrackInfoListener(Audio123812 audio123812)
    {
        audio = audio123812;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            // removeDialog discards the dialog, so the next showDialog(3) builds it again.
            audio.removeDialog(3);
        }
    }

    final Audio123812 audio;
}
