/*
 * Clears showingTrackInfo on Audio123814 whenever the dialog it is attached to is cancelled; the
 * dialog argument itself is never used.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissCancelListenerB2
    implements android.content.DialogInterface.OnCancelListener
{

    DismissCancelListenerB2(Audio123814 audio123814)
    {
        audio = audio123814;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio123814 audio;
}
