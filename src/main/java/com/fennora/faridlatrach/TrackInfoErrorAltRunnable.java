package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * On run, removes dialog 3 from Audio123854 and shows the unable_to_get_track_info message as a
 * long toast (length 1).
 */
final class TrackInfoErrorAltRunnable
    implements Runnable
{

    TrackInfoErrorAltRunnable(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio123854 audio;
}
