/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity no
 * longer treats track info as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener16
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio123731 audio;

    DialogCancelListener16(Audio123731 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
