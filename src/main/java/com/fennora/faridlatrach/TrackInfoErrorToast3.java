/*
 * On the Audio123837 screen, closes dialog 3 and shows a long toast (duration 1 is LENGTH_LONG)
 * saying the track info could not be fetched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorToast3
implements Runnable
{
    final Audio123837 activity;
    
    TrackInfoErrorToast3(Audio123837 audio)
    {
        activity = audio;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
