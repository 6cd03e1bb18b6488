/*
 * Removes Audio123851's dialog 3 and shows a long toast of unable_to_get_track_info. trackInfoTask
 * and trackInfoItem are not cleared here.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorToastRunnable(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final Audio123851 activity;
}
