/*
 * Clears showingTrackInfo on a click of the dialog it is attached to, whichever button index i is
 * passed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener16
    implements android.content.DialogInterface.OnClickListener
{

    final Audio123731 audio;

    DialogClickListener16(Audio123731 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
