package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Tells the user of Audio123712 that the track info is not available.
 */
final class NoItemRunnable implements Runnable {
    final Audio123712 audio;

    NoItemRunnable(final Audio123712 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before the toast appears, so a failure never leaves it open.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }
}
