/*
 * Removes loading dialog 3 and shows a long toast (duration 1) saying the track info could not be
 * fetched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class ShowErrorRunnable
    implements Runnable
{

    final Audio123731 audio;

    ShowErrorRunnable(Audio123731 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
