package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class PlaybackCancelTaskListener
implements android.content.DialogInterface.OnCancelListener
{
    final Audio123837 activity;
    
    PlaybackCancelTaskListener(Audio123837 audio)
    {
        activity = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Acts only while an info task exists, so a second cancel does nothing.
        if(activity.infoTask != null)
        {
            // The task is cancelled before its reference and pending item are cleared and
            // dialog 3 is removed.
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.trackItemPending = null;
            activity.removeDialog(3);
        }
    }
}
