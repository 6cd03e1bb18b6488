package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener8
    implements DialogInterface.OnClickListener
{

    /**
     * Any button clears showingTrackInfo, whatever the value of which; cancelling does the same.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    DialogClickListener8(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }

    final AudioPlayerActivity activity;
}
