package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener11
    implements DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no metadata task pending, nothing happens. Otherwise the task is cancelled with
        // interruption allowed, before its reference and loading state are cleared.
        if(activity.metadataTask != null)
        {
            activity.metadataTask.cancel(true);
            AudioPlayerActivity.clearTrackInfoTask(activity);
            AudioPlayerActivity.stopTrackInfoLoading(activity);
            activity.removeDialog(3);
        }
    }

    CancelTaskListener11(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }

    final AudioPlayerActivity activity;
}
