package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Tells the user of Audio123714 that the track info is not available.
 */

final class TrackInfoErrorRunnable25 implements Runnable {
    final Audio123714 audio;

    TrackInfoErrorRunnable25(final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Dismiss the progress dialog.
        audio.removeDialog(3);

        // The toast appears only after dialog 3 is removed, so a failure never leaves that dialog
        // open.
        Toast.makeText(audio, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
