/*
 * Clears Audio123850's showingTrackInfo on a click of any dialog button. The button index which is
 * not read.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener8
    implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    DialogClickListener8(Audio123850 audioplayeractivity)
    {
        activity = audioplayeractivity;
    }

    final Audio123850 activity;
}
