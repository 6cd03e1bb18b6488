/*
 * Click listener that clears showingTrackInfo on its Audio123853 for any button; which is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickDismissListener5
    implements android.content.DialogInterface.OnClickListener
{

    ClickDismissListener5(Audio123853 audio2)
    {
        audio = audio2;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio123853 audio;
}
