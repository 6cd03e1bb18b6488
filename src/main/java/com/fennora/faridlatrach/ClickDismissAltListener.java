/*
 * Click listener that clears showingTrackInfo on its Audio123854 for any button, since the which
 * argument is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickDismissAltListener
    implements android.content.DialogInterface.OnClickListener
{

    ClickDismissAltListener(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio123854 audio;
}
