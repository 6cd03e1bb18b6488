/*
 * Removes dialog 3 on Audio123814 and shows a long toast (duration 1) with the
 * unable_to_get_track_info string.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnableB2
    implements Runnable
{

    TrackInfoErrorRunnableB2(Audio123814 audio123814)
    {
        audio = audio123814;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio123814 audio;
}
