/*
 * Clears showingTrackInfo on Audio123814 when any button of its dialog is clicked, since the
 * button index is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissClickListenerB2
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListenerB2(Audio123814 audio123814)
    {
        audio = audio123814;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio123814 audio;
}
