package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * On run, removes dialog 3 from Audio123853 and shows unable_to_get_track_info in a long toast
 * (length 1).
 */
final class TrackInfoErrorRunnable16
    implements Runnable
{

    TrackInfoErrorRunnable16(Audio123853 audio2)
    {
        audio = audio2;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio123853 audio;
}
