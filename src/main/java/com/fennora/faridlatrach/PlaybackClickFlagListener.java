/*
 * Clears the Audio123837 activity's showingTrackInfo flag when any button of its dialog is
 * clicked. The which argument is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class PlaybackClickFlagListener
implements android.content.DialogInterface.OnClickListener
{
    final Audio123837 activity;
    
    PlaybackClickFlagListener(Audio123837 audio)
    {
        activity = audio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
