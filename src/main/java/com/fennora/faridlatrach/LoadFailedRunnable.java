/*
 * Runnable that dismisses dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class LoadFailedRunnable implements Runnable {
    final Audio123718 audio;

    LoadFailedRunnable(Audio123718 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // The audio activity itself serves as the toast's context.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
