/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable13 implements Runnable
{
    final Audio123846 activity;
    
    TrackInfoErrorRunnable13(Audio123846 a)
    {
        activity = a;
    }
    
    @Override
    public final void run()
    {
        // Dialog 3 is removed before the toast, so it does not stay open behind the message.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
