/*
 * Clears showingTrackInfo on Audio123812 when any button of its dialog is clicked, since the
 * button index is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener2(Audio123812 audio123812)
    {
        audio = audio123812;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio123812 audio;
}
