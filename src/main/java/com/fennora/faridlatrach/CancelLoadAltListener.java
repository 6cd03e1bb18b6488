/*
 * On cancel, when trackInfoTask is set, it is cancelled with interruption allowed, the pending
 * item and task references are cleared, and dialog 3 is removed. With no task, cancelling does
 * nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelLoadAltListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelLoadAltListener(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            Audio123854.clearPendingTrackInfoItem(audio);
            Audio123854.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }

    final Audio123854 audio;
}
