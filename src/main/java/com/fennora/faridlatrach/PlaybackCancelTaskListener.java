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
            // The task is cancelled before its reference and progress are reset and dialog 3 is
            // removed.
            activity.infoTask.cancel(true);
            Audio123837.clearInfoTask(activity);
            Audio123837.resetInfoProgress(activity);
            activity.removeDialog(3);
        }
    }
}
