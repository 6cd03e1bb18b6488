/*
 * Clears the Audio123837 activity's showingTrackInfo flag when the dialog it is attached to is
 * cancelled, for example by the back key.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class PlaybackCancelFlagListener
implements android.content.DialogInterface.OnCancelListener
{
    final Audio123837 activity;
    
    PlaybackCancelFlagListener(Audio123837 audio)
    {
        activity = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
