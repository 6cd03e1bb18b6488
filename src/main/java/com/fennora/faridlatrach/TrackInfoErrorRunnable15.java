/*
 * Removes Audio123850's dialog 3 and shows a long toast of unable_to_get_track_info. metadataTask
 * and pendingItem are not cleared here.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable15
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorRunnable15(Audio123850 audioplayeractivity)
    {
        activity = audioplayeractivity;
    }

    final Audio123850 activity;
}
