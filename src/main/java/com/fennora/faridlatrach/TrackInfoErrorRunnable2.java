/*
 * Removes dialog 3 on Audio123812 and shows a long toast (duration 1) with the
 * unable_to_get_track_info string.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable2
    implements Runnable
{

    TrackInfoErrorRunnable2(Audio123812 audio123812)
    {
        audio = audio123812;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio123812 audio;
}
