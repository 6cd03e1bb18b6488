/*
 * Clears Audio123851's showingTrackInfo on a click of any dialog button. The button index which is
 * not read.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener24
    implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    DialogClickListener24(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final Audio123851 activity;
}
