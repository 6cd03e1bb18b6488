/*
 * Clears the Audio123836 activity's showingTrackInfo flag when the dialog it is attached to is
 * cancelled, for example by the back key.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelFlagListener
implements android.content.DialogInterface.OnCancelListener
{
    final Audio123836 activity;
    
    DialogCancelFlagListener(Audio123836 audio)
    {
        activity = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
