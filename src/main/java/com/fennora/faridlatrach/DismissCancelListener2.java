/*
 * Clears showingTrackInfo on Audio123812 whenever the dialog it is attached to is cancelled; the
 * dialog argument itself is never used.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    DismissCancelListener2(Audio123812 audio123812)
    {
        audio = audio123812;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio123812 audio;
}
