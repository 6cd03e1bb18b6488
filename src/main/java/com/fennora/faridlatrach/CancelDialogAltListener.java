/*
 * Cancel listener that clears showingTrackInfo on its Audio123854 whenever the dialog it is
 * attached to gets cancelled.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDialogAltListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelDialogAltListener(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    final Audio123854 audio;
}
