/*
 * On cancel for Audio123853, a set trackInfoTask is cancelled with interruption allowed, its
 * pending item and task references are cleared, and dialog 3 is removed. Otherwise nothing
 * happens.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelLoadListener3
    implements android.content.DialogInterface.OnCancelListener
{

    CancelLoadListener3(Audio123853 audio2)
    {
        audio = audio2;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            Audio123853.clearPendingTrackInfoItem(audio);
            Audio123853.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }

    final Audio123853 audio;
}
